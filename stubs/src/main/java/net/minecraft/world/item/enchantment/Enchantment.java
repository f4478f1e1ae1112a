// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * An enchantment as loaded from its data file, reduced to its damage-protection effect: each
 * level adds protectionPerLevel against damage whose type is in the tag (any type when null).
 */
public record Enchantment(float protectionPerLevel, TagKey<DamageType> protectsAgainst) {
}
