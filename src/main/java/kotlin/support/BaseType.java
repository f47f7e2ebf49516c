package kotlin.support;

/**
 * Root of the support types; it declares nothing.
 */
public abstract class BaseType {
}
