/*
 * Turns a warning kind into a zero-based index, with -1 for unknown kinds such as 0 or 3.
 */
package warnings;

public final class WarningKind {
    private WarningKind() {}

    /** Kind 1 (activeCall) gives 0, kind 2 (juicyJsTampering) gives 1, anything else -1. */
    public static int kindOf(int kind) {
        switch (kind) {
            case 1:
                return 0;
            case 2:
                return 1;
            default:
                return -1;
        }
    }
}
