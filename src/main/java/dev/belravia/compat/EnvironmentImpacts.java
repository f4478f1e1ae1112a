/*
 * Handles two environmental events at lowest priority. fall cancels fall damage for ragdolled
 * players. For other players it maps the body's foot, right and forward axes through the
 * compatibility orientation and stores a FallGeometry contact stamped with the game tick in a weak
 * map. contact(player) returns that contact only within the same tick, so readers must run in the
 * same tick as the fall event. explosion works out each exposed player's blast exposure, applies
 * hearing trauma and syncs only when it changed.
 */
package dev.belravia.compat;

import dev.belravia.InjuryData;
import dev.belravia.BelraVia;
import dev.belravia.core.ContactGeometry;
import dev.belravia.core.FallGeometry;
import dev.belravia.core.InjuryState;

import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public final class EnvironmentImpacts {
    public static final TagKey<Item> HEARING_PROTECTION = TagKey.create(
            Registries.ITEM, BelraVia.id("hearing_protection"));

    private record Fall(ContactGeometry.Contact contact, long tick) {
    }

    /**
     * Weak keys let players who are no longer referenced drop out of the map; the map itself has
     * no synchronization.
     */
    private static final Map<ServerPlayer, Fall> FALLS = new WeakHashMap<>();

    /** Runs last; ragdolled players take no fall damage, others have their landing contact recorded. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void fall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)
                || event.getDistance() <= 0 || event.getDamageMultiplier() <= 0) return;
        if (PlayerCompatibility.ragdolled(p)) {
            event.setDamageMultiplier(0);
            // Clears any stored contact so a ragdolled landing does not reuse an old one.
            FALLS.remove(p);
            return;
        }
        var q = PlayerCompatibility.orientation(p);
        Vec3 foot = new Vec3(0, 1, 0);
        // Axes come from body yaw: yaw 0 gives right (1, 0, 0) and forward (-0, 0, 1).
        Vec3 right = new Vec3(Math.cos(Math.toRadians(p.yBodyRot)), 0, Math.sin(Math.toRadians(p.yBodyRot)));
        Vec3 forward = new Vec3(-right.z, 0, right.x);
        // While swimming or gliding the body lies flat, so the feet point forward and forward
        // points up.
        if (p.isVisuallySwimming() || p.isFallFlying()) {
            foot = forward;
            forward = new Vec3(0, 1, 0);
        }
        // With no orientation available, the yaw-only axes are used unrotated.
        if (q != null) {
            foot = rotate(foot, q);
            right = rotate(right, q);
            forward = rotate(forward, q);
        }
        // Only the vertical component of each axis reaches FallGeometry.
        FALLS.put(p, new Fall(FallGeometry.contact(foot.y, right.y, forward.y),
                p.level().getGameTime()));
    }

    private static Vec3 rotate(Vec3 value, org.joml.Quaterniondc q) {
        var r = q.transform(new org.joml.Vector3d(value.x, value.y, value.z));
        return new Vec3(r.x, r.y, r.z);
    }

    public static ContactGeometry.Contact contact(Player player) {
        // Returns null unless the stored fall was recorded in the current game tick.
        return player instanceof ServerPlayer p && FALLS.get(p) instanceof Fall f
                && f.tick == player.level().getGameTime() ? f.contact : null;
    }

    /** Applies blast hearing trauma to exposed players. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void explosion(ExplosionEvent.Detonate event) {
        if (event.getLevel().isClientSide) return;
        Explosion explosion = event.getExplosion();
        float radius = ExplosionProfiles.entityRadius(explosion);
        // A non-finite or non-positive radius skips the whole explosion.
        if (!Float.isFinite(radius) || radius <= 0) return;
        // Players are deduplicated by UUID so each one is processed once even if listed twice.
        HashSet<java.util.UUID> seen = new HashSet<>();
        for (Entity entity : event.getAffectedEntities()) {
            if (!(entity instanceof ServerPlayer p) || !seen.add(p.getUUID())
                    || !p.isAlive() || p.isCreative() || p.isSpectator()) continue;
            double distance = p.getEyePosition().distanceTo(explosion.center());
            // Exposure falls linearly to zero at twice the radius, scaled by line of sight.
            // Radius 4 at distance 2 gives 1 - 2/8 = 0.75 before that scaling.
            float exposure = (float) Math.max(0, 1 - distance / (radius * 2))
                    * Explosion.getSeenPercent(explosion.center(), p);
            if (!Float.isFinite(exposure)) continue;
            InjuryState s = p.getData(InjuryData.STATE);
            float before = s.acousticTrauma;
            // A head item tagged for hearing protection passes 0.8 to blastHearing; otherwise 0 is
            // passed.
            s.blastHearing(exposure, p.getItemBySlot(EquipmentSlot.HEAD).is(HEARING_PROTECTION) ? 0.8F : 0);
            if (s.acousticTrauma != before) dev.belravia.InjuryNetwork.sync(p);
        }
    }

    private EnvironmentImpacts() {
    }
}
