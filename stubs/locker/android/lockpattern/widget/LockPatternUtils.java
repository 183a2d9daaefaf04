// Stand-in for the lock-pattern widget library (package locker.android.lockpattern.widget), which
// is not served here: its pattern-to-string helper under the name the code calls.
package locker.android.lockpattern.widget;

import java.util.List;

/**
 * Pattern helpers.
 */
public final class LockPatternUtils {

    private LockPatternUtils() {
    }

    /**
     * The pattern as a string of cell indices (row * 3 + column): (0,0),(0,1),(1,1) gives "014".
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder result = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            result.append(cell.row * 3 + cell.column);
        }
        return result.toString();
    }
}
