// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final T object;

    /**
     * This stub drops the result; Minecraft's holder keeps it and returns it from getResult.
     */
    public InteractionResultHolder(InteractionResult result, T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public static <T> InteractionResultHolder<T> success(T object) {
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, object);
    }

    public static <T> InteractionResultHolder<T> consume(T object) {
        return new InteractionResultHolder<>(InteractionResult.CONSUME, object);
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>(InteractionResult.PASS, object);
    }

    public static <T> InteractionResultHolder<T> fail(T object) {
        return new InteractionResultHolder<>(InteractionResult.FAIL, object);
    }
}
