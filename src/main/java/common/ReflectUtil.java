package common;

import util.Logger;

/**
 * Creates objects of classes named at run time.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * A new instance of the named class made with its no-argument constructor, or null when the
     * class is missing or cannot be made.
     */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            Logger.error("ReflectUtil", e);
            return null;
        }
    }
}
