package reflection;

import java.lang.reflect.Method;

/**
 * Calls methods of classes that may be absent at build time (optional SDKs) by name.
 */
public final class ReflectionHelper {
    private ReflectionHelper() {
    }

    /** Calls target's public method name; null types means a method without parameters. */
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        if (target == null) {
            throw new IllegalArgumentException("no target for " + name);
        }
        Method method = target.getClass().getMethod(name, types == null ? new Class<?>[0] : types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /** Calls the public static method name of the class className. */
    public static Object invokeStaticMethod(String className, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = Class.forName(className).getMethod(name, types == null ? new Class<?>[0] : types);
        return method.invoke(null, args);
    }
}
