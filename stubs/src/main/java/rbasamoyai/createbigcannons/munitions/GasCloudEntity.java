// Plain stand-in for Create Big Cannons: only what model_injuries calls.
package rbasamoyai.createbigcannons.munitions;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.alchemy.PotionContents;

/** A gas shell's cloud: after its wait, it gives its potion's effects to the living entities inside it every five ticks. */
public class GasCloudEntity extends Entity {
    private PotionContents potionContents = new PotionContents(Optional.empty(), Optional.empty(), List.of());
    private int waitTime;
    private int duration;
    private float size;

    public GasCloudEntity(EntityType<? extends GasCloudEntity> type, Level level) {
        super(type, level);
    }

    public void setPotionContents(PotionContents potionContents) {
        this.potionContents = potionContents;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The cloud's radius. */
    public void setSize(float size) {
        this.size = size;
    }

    /** Those inside the radius get each effect, except whoever wears a gas mask; the cloud is gone after its duration. */
    @Override
    public void tick() {
        super.tick();
        if (tickCount > waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime || (getId() + level().getGameTime()) % 5 != 0) return;
        Item mask = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("createbigcannons", "gas_mask"));
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(size),
                entity -> entity.distanceToSqr(this) <= size * size)) {
            if (living.getItemBySlot(EquipmentSlot.HEAD).is(mask)) continue;
            for (MobEffectInstance effect : potionContents.customEffects()) living.addEffect(new MobEffectInstance(effect));
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
