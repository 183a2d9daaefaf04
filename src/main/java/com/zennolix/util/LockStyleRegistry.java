/*
 * Holds the lock type and style ids, and two static lists of LockStyle entries, each pairing a
 * type, a style id and a preview drawable. initStyles refills both lists and reuses any existing
 * instances, so holders of the lists see the new contents; clearStyles empties them. The lists
 * stay null until initStyles first runs.
 */
package com.zennolix.util;

import com.zennolix.model.LockStyle;
import com.zooinc.applock.R;

import java.util.ArrayList;
import java.util.List;

public class LockStyleRegistry {
    /**
     * Style ids restart at 1 for each type, so a style id means something only with its type:
     * PASSCODE_MODERN and PATTERN_MODERN are both 2.
     */
    public final static int PASSCODE_TYPE = 10;
    public final static int PATTERN_TYPE = 20;
    public final static int PASSCODE_CLASSIC = 1;
    public final static int PASSCODE_MODERN = 2;
    public final static int PASSCODE_IPHONE = 3;
    public final static int PATTERN_CLASSIC = 1;
    public final static int PATTERN_MODERN = 2;
    public static List<LockStyle> patternStyles = null;
    public static List<LockStyle> passcodeStyles = null;
    /**
     * Each count is set to the highest style id of its type: 3 passcode styles and 2 pattern
     * styles.
     */
    public static int passcodeStyleCount = PASSCODE_IPHONE;
    public static int patternStyleCount = PATTERN_MODERN;

    public static void initStyles() {
        if (passcodeStyles == null) {
            passcodeStyles = new ArrayList<>();
        } else {
            passcodeStyles.clear();
        }

        if (patternStyles == null) {
            patternStyles = new ArrayList<>();
        } else {
            patternStyles.clear();
        }

        // passcode styles
        passcodeStyles.add(new LockStyle(PASSCODE_TYPE, PASSCODE_CLASSIC, R.drawable.passcode_classic_0));
        // The list order is not the id order: iPhone (3) comes before modern (2), so a list
        // position is not style id minus 1.
        passcodeStyles.add(new LockStyle(PASSCODE_TYPE, PASSCODE_IPHONE, R.drawable.passcode_iphone_1));
        passcodeStyles.add(new LockStyle(PASSCODE_TYPE, PASSCODE_MODERN, R.drawable.passcode_modern_2));

        // pattern styles
        patternStyles.add(new LockStyle(PATTERN_TYPE, PATTERN_CLASSIC, R.drawable.pattern_classic_0));
        patternStyles.add(new LockStyle(PATTERN_TYPE, PATTERN_MODERN, R.drawable.pattern_modern_1));
    }

    public static void clearStyles() {
        if (patternStyles != null) {
            patternStyles.clear();
        }
        if (passcodeStyles != null) {
            passcodeStyles.clear();
        }
    }
}
