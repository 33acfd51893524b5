package unnamed;

import java.util.Vector;

/**
 * Used for solving problems on the device or in the field.
 */
public final class DebugLog {
	public static boolean debugMode = false;
    public static StringBuffer keySequence = new StringBuffer();
    public static long talkRequestCount = 0L;
    private static Vector recentLines = new Vector(21);

    /**
     * Log a trace message to stdout (shown in emulators) and keep it
     * among the recent lines.
     * @param message
     */
    public static void log(String message) {
        // prefix log with the current time
        String line = new StringBuffer()
                .append(Clock.formatSlashDateTime())
                .append(':')
                .append(message)
                .append('\n')
                .toString();
        System.out.println(line);

        // remember the most recent log lines at runtime
        // they can be accessed using getLogText()
        if (recentLines.size() > 20) {
            recentLines.removeElementAt(0);
        }
        recentLines.addElement(line);
    }

    /**
     * Returns the platform name on the first line, then the kept lines oldest first. Each kept
     * line already ends in a newline.
     */
    public static String getLogText() {
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.platformName).append('\n');

        int size = recentLines.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                sb.append(recentLines.elementAt(i));
            }
        }
        return sb.toString();
    }
}
