/*
 * Abstract subclass of BaseType that adds only a public no-argument constructor.
 */
package kotlin.support;

public abstract class BaseException extends BaseType {
    public BaseException() {
    }
}
