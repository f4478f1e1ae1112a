// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.common.damagesystem;

import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.damagesystem.PartHealer;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.util.CommonUtils;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Eight parts; head and body can cause death. A death-causing part at zero puts the player into
 * critical condition (unconscious, crawling, unable to act); if no part is healed within
 * CRITICAL_TICKS the player dies.
 */
public class PlayerDamageModel extends AbstractPlayerDamageModel {
    private static final ResourceLocation UNCONSCIOUS = ResourceLocation.fromNamespaceAndPath("firstaid", "unconscious");
    private static final int CRITICAL_TICKS = 20 * 30;
    private static final Random RANDOM = new Random();
    private final EnumMap<EnumPlayerPart, AbstractDamageablePart> parts = new EnumMap<>(EnumPlayerPart.class);
    private int criticalTicks;
    private boolean resync;

    public PlayerDamageModel() {
        for (EnumPlayerPart part : EnumPlayerPart.values()) {
            int max = part == EnumPlayerPart.BODY ? 6 : 4;
            parts.put(part, new AbstractDamageablePart(part, max, part == EnumPlayerPart.HEAD || part == EnumPlayerPart.BODY));
        }
    }

    /** Ticks between taking morphine and its effect. */
    public static int getMorphineActivationDelay() {
        return 20 * 10;
    }

    /** Morphine lasts 60 to 80 seconds. */
    public static int getRandMorphineDuration() {
        return 20 * (60 + RANDOM.nextInt(21));
    }

    public static int getPainkillerActivationDelay() {
        return 20 * 15;
    }

    public static int getPainkillerDuration() {
        return 20 * 60;
    }

    @Override
    public AbstractDamageablePart getFromEnum(EnumPlayerPart part) {
        return parts.get(part);
    }

    @Override
    public Iterator<AbstractDamageablePart> iterator() {
        return parts.values().iterator();
    }

    @Override
    public void tick(Level level, Player player) {
        if (level.isClientSide) return;
        for (AbstractDamageablePart part : parts.values()) {
            if (part.activeHealer == null) continue;
            if (part.activeHealer.tick()) {
                part.heal(1, player, true);
                resync = true;
            }
            if (part.activeHealer.hasFinished()) part.activeHealer = null;
        }
        boolean critical = false;
        for (AbstractDamageablePart part : parts.values()) critical |= part.canCauseDeath && part.currentHealth <= 0;
        if (critical && criticalTicks == 0) {
            criticalTicks = CRITICAL_TICKS;
            setUnconscious(player, true);
            resync = true;
        } else if (!critical && criticalTicks > 0) {
            criticalTicks = 0;
            setUnconscious(player, false);
            resync = true;
        } else if (critical && --criticalTicks == 0 && player.isAlive()) {
            setUnconscious(player, false);
            CommonUtils.runWithoutSetHealthInterception(() -> player.setHealth(0));
            player.die(player.damageSources().generic());
        }
        if (resync && player instanceof ServerPlayer serverPlayer) {
            resync = false;
            CommonUtils.syncDamageModel(serverPlayer);
        }
    }

    private static void setUnconscious(Player player, boolean unconscious) {
        for (Holder<Attribute> attribute : List.of(Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH,
                Attributes.ATTACK_SPEED, Attributes.BLOCK_BREAK_SPEED, Attributes.BLOCK_INTERACTION_RANGE)) {
            AttributeInstance instance = player.getAttribute(attribute);
            if (instance == null) continue;
            instance.removeModifier(UNCONSCIOUS);
            if (unconscious) instance.addTransientModifier(new AttributeModifier(UNCONSCIOUS, -1,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        player.setForcedPose(unconscious ? Pose.SWIMMING : null);
    }

    public boolean isUnconscious() {
        return criticalTicks > 0;
    }

    @Override
    public boolean isCriticalConditionActive() {
        return criticalTicks > 0;
    }

    /** Ends critical condition; attribute modifiers and pose are left to the caller. */
    public void clearStatusEffects() {
        criticalTicks = 0;
    }

    @Override
    public void scheduleResync() {
        resync = true;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        for (AbstractDamageablePart part : parts.values()) {
            tag.putFloat(part.part.name(), part.currentHealth);
            if (part.activeHealer != null) tag.put(part.part.name() + "Healer", part.activeHealer.save());
        }
        tag.putInt("CriticalTicks", criticalTicks);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        for (AbstractDamageablePart part : parts.values()) {
            part.currentHealth = tag.getFloat(part.part.name());
            String healer = part.part.name() + "Healer";
            part.activeHealer = tag.contains(healer) ? PartHealer.load(tag.getCompound(healer)) : null;
        }
        criticalTicks = tag.getInt("CriticalTicks");
    }
}
