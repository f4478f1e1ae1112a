/*
 * Finds a public method by owner, name, return type and exact parameter types through
 * MethodHandles.publicLookup. Static methods use findStatic; instance methods use findVirtual,
 * whose handle takes the receiver as its first argument. A missing or inaccessible method throws
 * ReflectiveOperationException.
 */
package dev.belravia.compat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/** Resolves public API methods by their exact signature. */
public final class ExactApiBinding {
    public static MethodHandle bind(Class<?> owner, String name, Class<?> result,
            boolean isStatic, Class<?>... parameters) throws ReflectiveOperationException {
        MethodType signature = MethodType.methodType(result, parameters);
        MethodHandles.Lookup lookup = MethodHandles.publicLookup();
        return isStatic
                ? lookup.findStatic(owner, name, signature)
                : lookup.findVirtual(owner, name, signature);
    }

    private ExactApiBinding() {
    }
}
