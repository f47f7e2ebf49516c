/*
 * Unchecked exception made only with no message and no cause.
 */
package kotlin.support;

public class InternalRuntimeException extends RuntimeException {
    public InternalRuntimeException() {
    }
}
