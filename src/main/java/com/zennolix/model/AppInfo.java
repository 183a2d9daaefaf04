/*
 * Mutable record that MainActivity.loadApps fills per app: size is the APK length in bytes, date
 * the first install time in milliseconds.
 */
package com.zennolix.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app of the home list; showSection marks the first row of a section titled section.
 */
public class AppInfo {
    public String packageName;
    public String name;
    public Drawable icon;
    public long size;
    public long date;
    public boolean locked;
    public boolean showSection;
    public String section;
}
