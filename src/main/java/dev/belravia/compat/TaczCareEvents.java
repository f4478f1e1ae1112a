/*
 * Hooks the gun mod's shoot, reload and melee events and a per-player pre-tick so that gun use
 * follows the player's injury state. The three action listeners cancel the event when the player
 * cannot provide care or the main hand is not allowed. The tick listener interrupts reloading,
 * bolting, aiming and melee preparation that are already under way. Creative and spectator players
 * are exempt everywhere.
 */
package dev.belravia.compat;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.event.common.GunMeleeEvent;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.entity.shooter.ShooterDataHolder;

import dev.belravia.InjuryData;
import dev.belravia.InjuryEvents;
import dev.belravia.core.InjuryState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Cancels TaCZ gun actions that a player's injuries do not allow and stops
 * reloading, bolting, aiming and melee preparation with unusable arms.
 */
public final class TaczCareEvents {
    public static void register() {
        // Action listeners run at highest priority so the cancellation is set before
        // lower-priority listeners see the event.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
                TaczCareEvents::shoot);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
                TaczCareEvents::reload);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
                TaczCareEvents::melee);
        NeoForge.EVENT_BUS.addListener(TaczCareEvents::tick);
    }

    public static void shoot(GunShootEvent event) {
        if (!(event.getShooter() instanceof Player p)
                || p.isCreative() || p.isSpectator()) return;
        if (!PlayerCompatibility.canProvideCare(p)
                || !FunctionalActions.allowed(
                        p, InteractionHand.MAIN_HAND, false)) {
            event.setCanceled(true);
            return;
        }
        // Only an allowed shot reaches here; on the server it interrupts any treatment in
        // progress, and the shot then counts as one unit of activity for the main arm.
        if (p instanceof ServerPlayer server) {
            InjuryEvents.cancelTreatment(server);
        }
        p.getData(InjuryData.STATE).recordArmActivity(
                p.getMainArm() == HumanoidArm.LEFT, 1);
    }

    public static void reload(GunReloadEvent event) {
        if (!(event.getEntity() instanceof Player p)
                || p.isCreative() || p.isSpectator()) return;
        if (!PlayerCompatibility.canProvideCare(p)
                || !FunctionalActions.allowed(
                        p, InteractionHand.MAIN_HAND, true)) {
            event.setCanceled(true);
        }
    }

    public static void melee(GunMeleeEvent event) {
        if (!(event.getShooter() instanceof Player p)
                || p.isCreative() || p.isSpectator()) return;
        if (!PlayerCompatibility.canProvideCare(p)
                || !FunctionalActions.allowed(
                        p, InteractionHand.MAIN_HAND, false)) {
            event.setCanceled(true);
        }
    }

    public static void tick(PlayerTickEvent.Pre event) {
        Player p = event.getEntity();
        if (p.isCreative() || p.isSpectator()) return;
        // Refreshed every tick, before the arm checks below, even for uninjured players.
        FunctionalActions.refreshHand(p);
        InjuryState state = p.getData(InjuryData.STATE);
        IGunOperator operator = IGunOperator.fromLivingEntity(p);
        ShooterDataHolder data = operator.getDataHolder();
        // Either arm being unusable ends the operations checked below; the timestamps are reset to
        // -1 alongside the state flags.
        if (!state.bothArmsUsable() && data != null) {
            if (data.reloadStateType != null
                    && data.reloadStateType.isReloading()) {
                operator.cancelReload();
                data.reloadStateType = ReloadState.StateType.NOT_RELOADING;
                data.reloadTimestamp = -1;
            }
            if (data.isBolting) {
                data.isBolting = false;
                data.boltTimestamp = -1;
            }
        }
        // Only the main arm matters for aiming and melee preparation, so a player with only the
        // off arm hurt can still aim.
        if (!state.handUsable(p.getMainArm() == HumanoidArm.LEFT)) {
            if (operator.getSynIsAiming()) operator.aim(false);
            if (data != null) data.meleePrepTickCount = 0;
        }
    }

    private TaczCareEvents() {}
}
