package util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a throwable into text for a log.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * The throwable's stack trace, causes included, as printStackTrace would print it; "null" for
     * null.
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            // A null throwable still yields a printable string, so callers can log it without
            // checking.
            return "null";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // Flushed so that everything printed is in the writer before it is read.
        printWriter.flush();
        return writer.toString();
    }
}
