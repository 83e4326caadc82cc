// Stand-in for MachineEngine: API version ranges such as [0.1,1.0) (internal to the stand-in).
package fr.syrelia.machineengine.standin;

/** Interval ranges: '[' or '(' lower bound, ',', upper bound, ']' or ')'; an empty bound is open. A plain version is a minimum. */
public final class VersionRange {

    private VersionRange() {
    }

    public static boolean contains(final String range, final String version) {
        final String text = range.trim();
        if (!text.startsWith("[") && !text.startsWith("(")) {
            return compare(version, text) >= 0;
        }
        final String[] bounds = text.substring(1, text.length() - 1).split(",", -1);
        final String lower = bounds[0].trim();
        final String upper = bounds.length > 1 ? bounds[1].trim() : lower;
        if (!lower.isEmpty()) {
            final int low = compare(version, lower);
            if (low < 0 || low == 0 && text.startsWith("(")) {
                return false;
            }
        }
        if (!upper.isEmpty()) {
            final int high = compare(version, upper);
            return high < 0 || high == 0 && text.endsWith("]");
        }
        return true;
    }

    /** Compares dotted numeric versions part by part (missing parts are 0). */
    static int compare(final String a, final String b) {
        final String[] left = a.split("\\.");
        final String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            final int l = i < left.length ? Integer.parseInt(left[i].trim()) : 0;
            final int r = i < right.length ? Integer.parseInt(right[i].trim()) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }
}
