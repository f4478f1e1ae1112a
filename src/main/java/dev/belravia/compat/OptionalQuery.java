/*
 * Wraps an optional public static method found by reflection. A failed lookup or call passes the
 * error to the failure callback and disables the query, after which invoke returns null.
 */
package dev.belravia.compat;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

public final class OptionalQuery {
    private Method method;
    private final Consumer<Throwable> failure;

    public OptionalQuery(Class<?> owner, String name, Consumer<Throwable> failure,
                         Class<?>... parameters) {
        this.failure = failure;
        try {
            method = owner.getMethod(name, parameters);
            // An instance method is treated as a failed lookup.
            if (!Modifier.isStatic(method.getModifiers()))
                throw new NoSuchMethodException("Optional API is not static: " + name);
        } catch (ReflectiveOperationException | LinkageError e) {
            method = null;
            failure.accept(e);
        }
    }

    public boolean available() {
        return method != null;
    }

    /**
     * null can come from a disabled query or from the method itself. An exception thrown inside
     * the target also disables the query for good.
     */
    public Object invoke(Object... arguments) {
        if (method == null) return null;
        try {
            return method.invoke(null, arguments);
        } catch (ReflectiveOperationException | LinkageError e) {
            method = null;
            failure.accept(e);
            return null;
        }
    }
}
