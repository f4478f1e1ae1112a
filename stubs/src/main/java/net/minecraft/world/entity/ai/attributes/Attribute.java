// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.entity.ai.attributes;

/** An attribute with its default value and the range its values are clamped to. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    public Attribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.clamp(value, minValue, maxValue);
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
