// Plain stand-in for NeoForge (Minecraft 1.21.1): only what model_injuries calls.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;
import net.minecraft.nbt.Tag;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    /** Null for attachments that are not saved. */
    public final IAttachmentSerializer<?, T> serializer;

    private AttachmentType(Supplier<T> defaultValue, IAttachmentSerializer<?, T> serializer) {
        this.defaultValue = defaultValue;
        this.serializer = serializer;
    }

    /** The value a holder gets on its first getData. */
    public T createDefault(IAttachmentHolder holder) {
        return defaultValue.get();
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private IAttachmentSerializer<?, T> serializer;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            // A second call silently replaces the serializer in this stub, unlike NeoForge, which
            // throws an IllegalStateException once a serializer is set.
            this.serializer = serializer;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(defaultValue, serializer);
        }
    }
}
