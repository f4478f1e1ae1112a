/*
 * Defines the injury system's network traffic: one payload record per message, each with a stream
 * codec, plus handler registration and the server-side sync helpers. Requests from client to
 * server (give up, inspect, refresh, rescue, diagram, care, treatment) are checked for valid
 * region and hand indices and resolved to entities in the sender's level, then handed to the care,
 * rescue and treatment classes. In the other direction, the server pushes Sync with an NBT view of
 * InjuryState, ImpactVisual for hit effects, and DiagramStatus and OpenCare to drive client
 * screens. register must run from the payload registration event before any of these payloads is
 * sent.
 */
package dev.belravia;

import dev.belravia.client.ClientEvents;
import dev.belravia.client.ScreenEffects;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;
import dev.belravia.core.ScreenSymptoms;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class InjuryNetwork {
    /**
     * Sends only to the hit player. The kind enum travels as its ordinal, and the dose is turned
     * into a strength by ScreenSymptoms.hitStrength. The record's compact constructor then passes
     * strength through ScreenSymptoms.unit and turns an out-of-range region into -1, so callers
     * may pass any int here.
     */
    public static void impact(ServerPlayer player, InjuryState.Kind kind, float dose, int region, boolean fracture) {
        PacketDistributor.sendToPlayer(player, new ImpactVisual(kind.ordinal(), ScreenSymptoms.hitStrength(dose), region, fracture));
    }

    public static void register(RegisterPayloadHandlersEvent e) {
        // Every payload below is registered on this one registrar under its version string.
        PayloadRegistrar registrar = e.registrar("30");
        registrar.playToServer(GiveUpPulse.TYPE, GiveUpPulse.CODEC, (p, c) -> {
            if (c.player() instanceof ServerPlayer actor) BlackoutGiveUp.pulse(actor, p.held);
        });
        registrar.playToServer(RefreshPatient.TYPE, RefreshPatient.CODEC, (p, c) -> {
            // The target id is looked up in the actor's own level. If it names no entity, or an
            // entity that is not a player, the packet is dropped without a reply.
            if (c.player() instanceof ServerPlayer actor && actor.level().getEntity(p.target) instanceof ServerPlayer patient)
                TeamCare.refreshInspection(actor, patient);
        });
        registrar.playToServer(InspectTarget.TYPE, InspectTarget.CODEC, (p, c) -> {
            if (c.player() instanceof ServerPlayer actor && actor.level().getEntity(p.target) instanceof ServerPlayer patient)
                TeamCare.inspectOnly(actor, patient);
        });
        registrar.playToServer(RescueRequest.TYPE, RescueRequest.CODEC, (p, c) -> {
            // The target and action are passed on unchecked, so RescueSessions.request must handle
            // any int it receives.
            if (c.player() instanceof ServerPlayer actor) RescueSessions.request(actor, p.target, p.action);
        });
        registrar.playToClient(ImpactVisual.TYPE, ImpactVisual.CODEC, (p, c) ->
                ScreenEffects.hit(p.kind, p.strength, p.region, p.fracture));
        registrar.playToServer(DiagramStart.TYPE, DiagramStart.CODEC, (p, c) -> {
            // The bounds check must come before Region.values()[p.region], because a
            // client-supplied index outside the array would otherwise throw.
            if (!(c.player() instanceof ServerPlayer actor) || p.region < 0 || p.region >= Region.values().length) return;
            // A negative target means the actor treats themselves.
            Entity target = p.target < 0 ? actor : actor.level().getEntity(p.target);
            // A failure reply is sent only when the target resolved to a player and
            // DiagramCare.start returned false. An unknown target gets no status at all. The slot
            // is forwarded without a range check.
            if (target instanceof ServerPlayer patient && !DiagramCare.start(actor, patient, Region.values()[p.region], p.slot))
                PacketDistributor.sendToPlayer(actor, new DiagramStatus(false, "Cannot apply or reach patient."));
        });
        registrar.playToClient(DiagramStatus.TYPE, DiagramStatus.CODEC, (p, c) ->
                ClientEvents.diagramStatus(p.active, p.message));
        registrar.playToServer(DiagramPulse.TYPE, DiagramPulse.CODEC, (p, c) -> {
            if (c.player() instanceof ServerPlayer actor) {
                // One payload type carries both actions: cancel true stops the diagram session,
                // false advances it by one pulse.
                if (p.cancel) DiagramCare.cancel(actor);
                else DiagramCare.pulse(actor);
            }
        });
        registrar.playToClient(OpenCare.TYPE, OpenCare.CODEC, (p, c) -> {
            // The hand travels as 0 for the main hand and 1 for the off hand. Any other value is
            // ignored, so a bad packet opens nothing.
            if (p.hand == 0 || p.hand == 1)
                ClientEvents.openCare(p.target, p.hand == 0 ? net.minecraft.world.InteractionHand.MAIN_HAND
                        : net.minecraft.world.InteractionHand.OFF_HAND);
        });
        registrar.playToServer(StartCare.TYPE, StartCare.CODEC, (p, c) -> {
            // Unlike DiagramStart, a negative target has no self meaning here; it simply fails the
            // entity lookup below.
            if (!(c.player() instanceof ServerPlayer actor) || p.region < 0 || p.region >= Region.values().length
                    || p.hand < 0 || p.hand > 1) return;
            var target = actor.level().getEntity(p.target);
            if (target instanceof ServerPlayer patient) TeamCare.select(actor, patient, Region.values()[p.region],
                    p.hand == 0 ? net.minecraft.world.InteractionHand.MAIN_HAND : net.minecraft.world.InteractionHand.OFF_HAND);
        });
        // Runs on the client. The entity id is looked up in the client level, so the same handler
        // updates both the local player and other tracked players.
        registrar.playToClient(Sync.TYPE, Sync.CODEC, (p, c) -> {
            var entity = c.player().level().getEntity(p.entityId);
            // readNbt can yield null, and in that case the update is skipped.
            if (entity instanceof Player player && p.tag != null) {
                InjuryState state = InjuryData.load(p.tag);
                // Undoes the +1 offset applied in view. For example, selected 2 is sent as 3 and
                // read back as 2, while a missing key reads 0 and becomes -1.
                state.selected = p.tag.getInt("Selected") - 1;
                state.treatmentHand = p.tag.getInt("Hand");
                state.careTargetId = p.tag.getInt("CareTarget") - 1;
                // The rescue load is passed through Injury.clamp with bounds 0 and 1 before it is
                // stored.
                state.rescueLoad = Injury.clamp(p.tag.getFloat("RescueLoad"), 0f, 1f);
                // The whole attachment is replaced with the freshly loaded state rather than
                // merged into the existing one.
                player.setData(InjuryData.STATE, state);
            }
        });
        registrar.playToServer(StartTreatment.TYPE, StartTreatment.CODEC, (p, c) -> {
            if (c.player() instanceof ServerPlayer player && p.region >= 0 && p.region < Region.values().length
                    && (p.hand == 0 || p.hand == 1))
                InjuryEvents.startTreatment(player, Region.values()[p.region], p.hand == 0
                        ? net.minecraft.world.InteractionHand.MAIN_HAND : net.minecraft.world.InteractionHand.OFF_HAND);
        });
    }

    /**
     * Reaches every client tracking this player as well as the player, so observers' copies stay
     * in step with the patient's.
     */
    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new Sync(player.getId(), view(player)));
    }

    /**
     * Sends one target's state to a single recipient only, without involving the other trackers.
     */
    public static void syncTo(ServerPlayer recipient, Player target) {
        PacketDistributor.sendToPlayer(recipient,
                new Sync(target.getId(), view(target)));
    }

    /**
     * Starts from InjuryData.save and appends the fields the Sync handler reads back. The offsets
     * used here must stay matched with that handler.
     */
    private static CompoundTag view(Player p) {
        InjuryState state = p.getData(InjuryData.STATE);
        CompoundTag tag = InjuryData.save(state);
        tag.putBoolean("RecoverySleeping", state.recovery.sleeping);
        tag.putBoolean("RecoveryConditionsObserved", state.recovery.conditionsObserved);
        tag.putBoolean("RecoveryResting", state.recovery.resting);
        tag.putBoolean("RecoveryFed", state.recovery.fed);
        tag.putFloat("RescueLoad", state.rescueLoad);
        // Stored offset by one so that -1 (none) maps to the tag default of 0.
        tag.putInt("CareTarget", state.careTargetId + 1);
        tag.putInt("Selected", state.selected + 1);
        // The hand is written raw, with no offset, so an absent key reads back as 0.
        tag.putInt("Hand", state.treatmentHand);
        return tag;
    }

    /**
     * Each codec below writes the fields in declaration order and reads them back in the same
     * order. Reordering one side without the other would scramble every field after the change.
     */
    public record StartCare(int target, int region, int hand) implements CustomPacketPayload {
        public static final Type<StartCare> TYPE = new Type<>(BelraVia.id("start_care"));
        public static final StreamCodec<RegistryFriendlyByteBuf, StartCare> CODEC = StreamCodec.of((b, p) -> {
            b.writeVarInt(p.target); b.writeVarInt(p.region); b.writeVarInt(p.hand);
        }, b -> new StartCare(b.readVarInt(), b.readVarInt(), b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record OpenCare(int target, int hand) implements CustomPacketPayload {
        public static final Type<OpenCare> TYPE = new Type<>(BelraVia.id("open_care"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenCare> CODEC = StreamCodec.of((b, p) -> {
            b.writeVarInt(p.target); b.writeVarInt(p.hand);
        }, b -> new OpenCare(b.readVarInt(), b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record RefreshPatient(int target) implements CustomPacketPayload {
        public static final Type<RefreshPatient> TYPE = new Type<>(BelraVia.id("refresh_patient"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RefreshPatient> CODEC = StreamCodec.of((b, p) ->
                b.writeVarInt(p.target), b -> new RefreshPatient(b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record InspectTarget(int target) implements CustomPacketPayload {
        public static final Type<InspectTarget> TYPE = new Type<>(BelraVia.id("inspect_target"));
        public static final StreamCodec<RegistryFriendlyByteBuf, InspectTarget> CODEC = StreamCodec.of((b, p) ->
                b.writeVarInt(p.target), b -> new InspectTarget(b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record RescueRequest(int target, int action) implements CustomPacketPayload {
        public static final Type<RescueRequest> TYPE = new Type<>(BelraVia.id("rescue"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RescueRequest> CODEC = StreamCodec.of((b, p) -> {
            b.writeVarInt(p.target); b.writeVarInt(p.action);
        }, b -> new RescueRequest(b.readVarInt(), b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Because the compact constructor runs on every construction, decoded packets on the client
     * are normalized the same way as packets built on the server.
     */
    public record ImpactVisual(int kind, float strength, int region, boolean fracture) implements CustomPacketPayload {
        public static final Type<ImpactVisual> TYPE = new Type<>(BelraVia.id("impact_visual"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ImpactVisual> CODEC = StreamCodec.of((b, p) -> {
            b.writeVarInt(p.kind); b.writeFloat(p.strength); b.writeVarInt(p.region); b.writeBoolean(p.fracture);
        }, b -> new ImpactVisual(b.readVarInt(), b.readFloat(), b.readVarInt(), b.readBoolean()));
        public ImpactVisual { strength = ScreenSymptoms.unit(strength); if (region < 0 || region >= Region.values().length) region = -1; }
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * A negative target asks the server to apply the diagram to the sender; the slot identifies
     * what is being applied.
     */
    public record DiagramStart(int target, int region, int slot) implements CustomPacketPayload {
        public static final Type<DiagramStart> TYPE = new Type<>(BelraVia.id("diagram_start"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DiagramStart> CODEC = StreamCodec.of((b, p) -> {
            b.writeVarInt(p.target); b.writeVarInt(p.region); b.writeVarInt(p.slot);
        }, b -> new DiagramStart(b.readVarInt(), b.readVarInt(), b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * active and message are passed straight to ClientEvents.diagramStatus.
     */
    public record DiagramStatus(boolean active, String message) implements CustomPacketPayload {
        public static final Type<DiagramStatus> TYPE = new Type<>(BelraVia.id("diagram_status"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DiagramStatus> CODEC = StreamCodec.of((b, p) -> {
            // Both sides use the same 200-character limit, and the one message built in this class
            // fits well within it.
            b.writeBoolean(p.active); b.writeUtf(p.message, 200);
        }, b -> new DiagramStatus(b.readBoolean(), b.readUtf(200)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record DiagramPulse(boolean cancel) implements CustomPacketPayload {
        public static final Type<DiagramPulse> TYPE = new Type<>(BelraVia.id("diagram_pulse"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DiagramPulse> CODEC = StreamCodec.of((b, p) ->
                b.writeBoolean(p.cancel), b -> new DiagramPulse(b.readBoolean()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Sent by the client as repeated pulses. The held flag is forwarded to BlackoutGiveUp.pulse.
     */
    public record GiveUpPulse(boolean held) implements CustomPacketPayload {
        public static final Type<GiveUpPulse> TYPE = new Type<>(BelraVia.id("give_up"));
        public static final StreamCodec<RegistryFriendlyByteBuf, GiveUpPulse> CODEC = StreamCodec.of((b, p) -> b.writeBoolean(p.held), b -> new GiveUpPulse(b.readBoolean()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * entityId is the network entity id, which the client resolves in its own level.
     */
    public record Sync(int entityId, CompoundTag tag) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(BelraVia.id("sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = StreamCodec.of((b, p) -> { b.writeVarInt(p.entityId); b.writeNbt(p.tag); }, b -> new Sync(b.readVarInt(), b.readNbt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Carries no target, so the treatment always applies to the sending player. Region and hand
     * use the same index checks as StartCare.
     */
    public record StartTreatment(int region, int hand) implements CustomPacketPayload {
        public static final Type<StartTreatment> TYPE = new Type<>(BelraVia.id("start_treatment"));
        public static final StreamCodec<RegistryFriendlyByteBuf, StartTreatment> CODEC = StreamCodec.of((b, p) -> { b.writeVarInt(p.region); b.writeVarInt(p.hand); }, b -> new StartTreatment(b.readVarInt(), b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
