/*
 * Prints an exception's stack trace only while the static DEBUG flag is true; the six noOp methods
 * have empty bodies.
 */
package app.util;

public final class StackTraceLogger {
    /**
     * Checked on every call, so changing it affects later calls.
     */
    public static boolean DEBUG = false;

    public static void logException(Exception e) {
        if (DEBUG) {
            e.printStackTrace();
        }
    }

    public static void logStackTrace(Exception e) {
        if (DEBUG) {
            e.printStackTrace();
        }
    }

    public static void noOpBegin() {}

    public static void noOpComplete() {}

    public static void noOpEnd() {}

    public static void noOpFlush() {}

    public static void noOpReset() {}

    public static void noOpStart() {}
}
