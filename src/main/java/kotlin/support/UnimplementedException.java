/*
 * Unchecked exception that carries only a message.
 */
package kotlin.support;

public final class UnimplementedException extends RuntimeException {
    public UnimplementedException(String message) {
        super(message);
    }
}
