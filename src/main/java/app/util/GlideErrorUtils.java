package app.util;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Turns a failed Glide load into one line for the log: the exception's message followed by each
 * root cause.
 */
public final class GlideErrorUtils {

    private GlideErrorUtils() {
    }

    /**
     * The message of e and its root causes; Glide may report a failure without an exception.
     */
    public static String getErrorMessage(GlideException e) {
        if (e == null) {
            return "no exception";
        }
        // String.valueOf turns a null message into "null" instead of throwing.
        StringBuilder message = new StringBuilder(String.valueOf(e.getMessage()));
        for (Throwable cause : e.getRootCauses()) {
            // Each cause is written with its toString, i.e. class and message.
            message.append("; cause: ").append(cause);
        }
        return message.toString();
    }
}
