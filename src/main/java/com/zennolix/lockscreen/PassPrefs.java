/*
 * Keeps the lock screen's settings in one private SharedPreferences file named by PREFS_NAME,
 * through static getters and setters that reopen that file from the passed Context each time, so
 * the class holds no state of its own. Every value getter supplies its own default for a key that
 * was never written, and those defaults (true for several toggles, null for the passcode, pattern
 * and blur path) decide what a fresh install sees. Most named setters write with commit(), while
 * the generic key helpers, setStartAppList, setTimeDelay and setPositionTimeDelay use apply().
 */
package com.zennolix.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zennolix.customview.mask.MaskType;
import com.zennolix.util.LockStyleRegistry;

import java.util.Set;

public class PassPrefs
{
    /**
     * Three level values; the literal default 3 returned by getRecentLockedLevel and
     * getRecentLockedIndex for an unset RECENT_LOCKED_KEY equals STATE_THREE.
     */
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    /**
     * 10 * 1000 = 10000, returned by getTimeDelay until setTimeDelay has stored a value.
     */
    public static final long DEFAULT_TIME_DELAY = 10 * 1000;

    /**
     * Key read and written by getBlurWallpaper and setBlurWallpaper; setWallpaper clears the entry
     * under it whenever a new wallpaper is stored.
     */
    public static String BLUR_WALLPAPER_KEY = "blur_wallpaper_key";
    public static String DEFAULT_WALLPAPER = "assets://wallpaper/s3.jpg";
    /**
     * The set under this key holds the start-first keys (START_FIRST_APP_KEY + package) that
     * AppLockService sets on an unlock at relock level 1. resetStartAppList uses each of those
     * keys as a separate boolean key in this same file, so they share key space with the fixed
     * keys here.
     */
    public static final String LIST_STATE_START_APP_KEY = "key_list_state_start_app";
    public static final String START_FIRST_APP_KEY = "start_first_app";
    public static final String TIME_LAST_KEY = "time_last";
    public static final String SETTING_PASS_FIRST_KEY = "key_setting_pass_first";
    public static final String USE_LAST_TIME_KEY = "key_use_last_time";
    /**
     * prefs keys
     */
    private static final String PREFS_NAME = "pass_code";
    private static final String PASSCODE_KEY = "passcode_key";
    private static final String PATTERN_KEY = "pattern_key";
    private static final String ENABLE_KEY = "enable_key";
    private static final String WALLPAPER_KEY = "wallpaper_key";
    private static final String STYLE_PASSCODE_KEY = "style_passcode_key";
    private static final String STYLE_PATTERN_KEY = "style_pattern_key";
    private static final String TYPE_KEY = "type_key";
    private static final String RECENT_LOCKED_KEY = "recent_locked_key";
    private static final String RECENT_LOCKED_FLAG_KEY = "recent_locked_flag_key";
    private static final String RECENT_PHONE_STATE_KEY = "recent_phone_state_key";
    private static final String SOUND_STATE_KEY = "sound_state_key";
    private static final String MASK_TYPE_KEY = "mask_type_key";
    private static final String CLEANUP_KEY = "cleanup_key";
    private static final String SLIDE_UNLOCK_KEY = "slide_unlock_key";
    private static final String VIBRATE_TOUCH_KEY = "vibrate_touch";
    private static final String SOUND_TOUCH_KEY = "sound_touch";
    private static final String ICON_STATUS_BAR_KEY = "icon_in_status_bar";
    /**
     * TIME_DELAY_KEY and POSITION_TIME_DELAY_KEY are separate entries and nothing here derives one
     * from the other, so a caller that changes the delay must store the matching position itself.
     */
    private static final String TIME_DELAY_KEY = "TIME_DELAY";
    private static final String POSITION_TIME_DELAY_KEY = "POSITION_TIME_DELAY";
    private static final String DONE_OPEN_APP_KEY = "key_done_open_app";
    private static final String DISPLAY_PATTERN_KEY = "display_pattern";
    private static final String FIRST_APP_ADVANCE_KEY = "enable_first_app_advance";
    private static final String SCREEN_DONE_LOCKED_KEY = "is_screen_done_locked";


    /**
     * Get SharedPreferences.
     *
     * @param context
     *            Context
     */
    public static SharedPreferences getPrefs(final Context context)
    {
        // Every method in the class opens this same file name, so all keys, including those passed
        // to the generic helpers, share one namespace; MODE_PRIVATE limits the file to this app's
        // user ID.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so later
     * reads in this process see the value even before it is saved; it writes the same entry
     * setBooleanPref would.
     */
    public static void putBooleanPref(final Context context, final String key, final boolean value)
    {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns false for a key never written, so an absent flag and a stored false cannot be told
     * apart.
     */
    public static boolean getBooleanPref(final Context context, final String key)
    {
        return getPrefs(context).getBoolean(key, false);
    }

    public static boolean getFirstAppAdvance(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(FIRST_APP_ADVANCE_KEY, false);
    }

    /**
     * commit() writes synchronously on the calling thread, so the flag is on disk when this
     * returns; its boolean result is not passed back to the caller.
     */
    public static void setFirstAppAdvance(final boolean isFirstAppAdvance, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(FIRST_APP_ADVANCE_KEY, isFirstAppAdvance).commit();
    }

    /**
     * Reads the same RECENT_LOCKED_KEY entry as getRecentLockedIndex with the same default of 3,
     * so the two always return the same value.
     */
    public static int getRecentLockedLevel(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(RECENT_LOCKED_KEY, 3);
    }

    public static void setScreenDoneLocked(final boolean isDoneLocked, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(SCREEN_DONE_LOCKED_KEY, isDoneLocked).commit();
    }

    public static boolean getScreenDoneLocked(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(SCREEN_DONE_LOCKED_KEY, false);
    }

    /**
     * Written asynchronously like putBooleanPref; getLongPref returns 0 for a missing key, so a
     * stored 0 looks the same as an unset one.
     */
    public static void putLongPref(final Context context, final String key, final long value)
    {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static long getLongPref(final Context context, final String key)
    {
        return getPrefs(context).getLong(key, 0);
    }

    /**
     * Performs the same write as putBooleanPref; resetStartAppList goes through this one when
     * clearing each listed key.
     */
    public static void setBooleanPref(final Context context, final String key, final boolean isPref)
    {
        getPrefs(context).edit().putBoolean(key, isPref).apply();
    }

    /**
     * Same read as getBooleanPref, defaulting to false.
     */
    public static boolean readBooleanPref(final Context context, final String key)
    {
        return getPrefs(context).getBoolean(key, false);
    }

    /**
     * Replaces the whole stored set rather than merging into it; passing null removes the key,
     * after which getStringSetPref returns null and resetStartAppList does nothing.
     */
    public static void setStartAppList(final Context context, final Set<String> listPackages)
    {
        getPrefs(context).edit().putStringSet(LIST_STATE_START_APP_KEY, listPackages).apply();
    }

    /**
     * Callers must not modify the returned set, because SharedPreferences may hand back the
     * instance it keeps in memory; to change the list, build a new set and pass it to
     * setStartAppList.
     */
    public static Set<String> getStringSetPref(final Context context, final String key)
    {
        // Returns null, not an empty set, when the key has never been written, so callers must
        // check for null as resetStartAppList does.
        return getPrefs(context).getStringSet(key, null);
    }

    public static void setTimeDelay(final Context context, final long delay)
    {
        getPrefs(context).edit().putLong(TIME_DELAY_KEY, delay).apply();
    }

    /**
     * Returns DEFAULT_TIME_DELAY (10000) until setTimeDelay is called; the delay is a long, unlike
     * the int position stored beside it.
     */
    public static long getTimeDelay(final Context context)
    {
        return getPrefs(context).getLong(TIME_DELAY_KEY, DEFAULT_TIME_DELAY);
    }

    public static void setPositionTimeDelay(final Context context, final int position)
    {
        getPrefs(context).edit().putInt(POSITION_TIME_DELAY_KEY, position).apply();
    }

    /**
     * Defaults to 0 independently of getTimeDelay, so a fresh install reports position 0 alongside
     * the 10000 default delay.
     */
    public static int getPositionTimeDelay(final Context context)
    {
        return getPrefs(context).getInt(POSITION_TIME_DELAY_KEY, 0);
    }

    /**
     * Set last recent locked.
     * @param recentLocked int
     * @param context Context
     */
    public static void setRecentLocked(final int recentLocked, final Context context)
    {
        // Written with commit(); both getRecentLockedLevel and getRecentLockedIndex fall back to 3
        // when this has never run.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(
                RECENT_LOCKED_KEY, recentLocked).commit();
    }

    public static int getRecentLockedIndex(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(
                RECENT_LOCKED_KEY, 3);
    }

    public static void setSettingPassFirst(final boolean first, final Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(SETTING_PASS_FIRST_KEY, first).commit();
    }

    public static boolean getSettingPassFirst(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(SETTING_PASS_FIRST_KEY, false);
    }

    public static void setDoneOpenApp(final boolean doneOpenApp, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(DONE_OPEN_APP_KEY, doneOpenApp).commit();
    }

    public static boolean getDoneOpenApp(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(DONE_OPEN_APP_KEY, false);
    }

    public static void setDisplayPattern(final boolean isDisplayPattern, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(DISPLAY_PATTERN_KEY, isDisplayPattern).commit();
    }

    /**
     * Defaults to true, unlike most boolean getters here, so a fresh install reads true until
     * setDisplayPattern(false) is stored.
     */
    public static boolean getDisplayPattern(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(DISPLAY_PATTERN_KEY, true);
    }

    public static void setVibrateTouch(final boolean isVibrateTouch, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(VIBRATE_TOUCH_KEY, isVibrateTouch).commit();
    }

    public static boolean getVibrateTouch(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(VIBRATE_TOUCH_KEY, false);
    }

    public static void setIconInStatusBar(final boolean isIconInStatusBar, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(ICON_STATUS_BAR_KEY, isIconInStatusBar).commit();
    }

    public static boolean getIconInStatusBar(final Context context)
    {
        // Also defaults to true until setIconInStatusBar(false) is stored.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(ICON_STATUS_BAR_KEY, true);
    }

    public static void setSoundTouch(final boolean isSoundTouch, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(SOUND_TOUCH_KEY, isSoundTouch).commit();
    }

    public static boolean getSoundTouch(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(SOUND_TOUCH_KEY, false);
    }

    public static void setType(final int type, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(TYPE_KEY, type).commit();
    }

    public static int getType(final Context context)
    {
        // With no stored type the result equals LockStyleRegistry.PASSCODE_TYPE; getStylePasscode
        // and getStylePattern likewise fall back to their own LockStyleRegistry constants.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(TYPE_KEY, LockStyleRegistry.PASSCODE_TYPE);
    }

    public static void setStylePasscode(final int style, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(
                STYLE_PASSCODE_KEY, style).commit();
    }

    public static int getStylePasscode(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(
                STYLE_PASSCODE_KEY, LockStyleRegistry.PASSCODE_MODERN);
    }

    public static void setStylePattern(final int style, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(STYLE_PATTERN_KEY, style).commit();
    }

    public static int getStylePattern(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(
                STYLE_PATTERN_KEY, LockStyleRegistry.PATTERN_MODERN);
    }

    /**
     * Stores the string exactly as passed, with commit(); getPasscode returns null until this has
     * run, so null means no passcode has been stored.
     */
    public static void setPasscode(final String passCode, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PASSCODE_KEY, passCode).commit();
    }

    public static String getPasscode(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(
                PASSCODE_KEY, null);
    }

    /**
     * Same storage rule as setPasscode: the string is kept as given and getPattern returns null
     * until a pattern is written.
     */
    public static void setPattern(final String pattern, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PATTERN_KEY, pattern).commit();
    }

    public static String getPattern(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(
                PATTERN_KEY, null);
    }

    /**
     * enableKey and disableKey both write ENABLE_KEY; getEnabled returns false until enableKey has
     * run at least once.
     */
    public static void enableKey(final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(ENABLE_KEY, true).commit();
    }

    public static boolean getEnabled(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
                ENABLE_KEY, false);
    }

    public static void disableKey(final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(ENABLE_KEY, false).commit();
    }

    /**
     * Returns DEFAULT_WALLPAPER when nothing is stored; a stored value is the already-decoded path
     * written by setWallpaper.
     */
    public static String getWallpaper(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(
                WALLPAPER_KEY, DEFAULT_WALLPAPER);
    }

    public static void setWallpaper(final String path, final Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Any stored blur path is cleared before the new wallpaper is written, so getBlurWallpaper
        // returns null until setBlurWallpaper runs again; the two steps are separate commits.
        if (getBlurWallpaper(context) != null)
        {
            setBlurWallpaper(null, context);
        }
        // Uri.decode turns percent escapes back into characters, e.g. "a%20b.jpg" is stored as "a
        // b.jpg"; a path without escapes is stored unchanged.
        settings.edit().putString(WALLPAPER_KEY, Uri.decode(path)).commit();
    }

    /**
     * Passing null removes the key, since putString with null acts like remove; setWallpaper
     * relies on this to clear the blur path.
     */
    public static void setBlurWallpaper(final String blurPath, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(BLUR_WALLPAPER_KEY, blurPath).commit();
    }

    public static String getBlurWallpaper(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(
                BLUR_WALLPAPER_KEY, null);
    }

    public static boolean getRecentLockedFlag(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
                RECENT_LOCKED_FLAG_KEY, false);
    }

    public static void setRecentLockedFlag(final boolean state, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(RECENT_LOCKED_FLAG_KEY, state).commit();
    }

    public static int getRecentPhoneState(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(
                RECENT_PHONE_STATE_KEY, 0);
    }

    public static void setRecentPhoneState(final int state, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(RECENT_PHONE_STATE_KEY, state).commit();
    }

    public static void setSoundState(final boolean isSoundOn, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SOUND_STATE_KEY, isSoundOn).commit();
    }

    /**
     * Defaults to true, as do getCleanup and getSlideUnlock below.
     */
    public static boolean getSoundState(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
                SOUND_STATE_KEY, true);
    }

    public static void setMaskType(final int maskType, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(MASK_TYPE_KEY, maskType).commit();
    }

    public static int getMaskType(final Context context)
    {
        // Falls back to MaskType.DEFAULT_TYPE when setMaskType has never run.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(
                MASK_TYPE_KEY, MaskType.DEFAULT_TYPE);
    }

    public static boolean getCleanup(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
                CLEANUP_KEY, true);
    }

    public static void setCleanup(final boolean isCleanup, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(CLEANUP_KEY, isCleanup).commit();
    }

    public static void setSlideUnlock(final boolean isSlideUnlock, final Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SLIDE_UNLOCK_KEY, isSlideUnlock).commit();
    }

    public static boolean getSlideUnlock(final Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
                SLIDE_UNLOCK_KEY, true);
    }

    /**
     * Clears every start-first flag recorded in the start app list, so those apps lock again.
     * @param context Context
     */
    public static void resetStartAppList(final Context context)
    {
        // If the set holds, say, two keys, the loop stores false under each of them; the set
        // itself is left in place, so a later call clears the same keys again.
        Set<String> listPackages = getStringSetPref(context, LIST_STATE_START_APP_KEY);
        if (listPackages != null)
        {
            for (String packageName : listPackages)
            {
                // The element is used directly as the preference key, so the set must hold the
                // exact keys that were written; each iteration is its own apply() edit, so N
                // entries mean N separate writes.
                setBooleanPref(context, packageName, false);
            }
        }
    }

}
