/*
 * This class registers the wheelchair and stretcher entity types, their placement items, and the
 * client-to-server drive packet. Both types construct MobilityEquipment and differ only in size.
 * Drive packets run on the server thread and are forwarded to the equipment the sender rides,
 * where drive applies its own checks. register must receive the mod event bus so the deferred
 * entity register and payload listener attach.
 */
package dev.belravia.next;

import dev.belravia.BelraVia;
import dev.belravia.compat.PlayerCompatibility;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MobilityFeatures {
    /**
     * The entity namespace is the literal "model_injuries".
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "model_injuries");
    /**
     * Wheelchair is 0.85 wide and 1.10 tall, tracked within 8 chunks, with updates every tick so
     * clients see smooth driving.
     */
    public static final Supplier<EntityType<MobilityEquipment>> WHEELCHAIR = ENTITIES.register("wheelchair", () -> EntityType.Builder.of(MobilityEquipment::new, MobCategory.MISC)
            .sized(0.85F, 1.10F)
            .clientTrackingRange(8)
            .updateInterval(1)
            .build("model_injuries:wheelchair"));
    /**
     * Stretcher is wider and lower: 1.80 by 0.75.
     */
    public static final Supplier<EntityType<MobilityEquipment>> STRETCHER = ENTITIES.register("stretcher", () -> EntityType.Builder.of(MobilityEquipment::new, MobCategory.MISC)
            .sized(1.80F, 0.75F)
            .clientTrackingRange(8)
            .updateInterval(1)
            .build("model_injuries:stretcher"));

    /**
     * These items go on BelraVia.ITEMS, which register does not attach.
     */
    public static final DeferredItem<Item> WHEELCHAIR_ITEM = BelraVia.ITEMS.register("wheelchair", () -> new EquipmentItem(true));
    public static final DeferredItem<Item> STRETCHER_ITEM = BelraVia.ITEMS.register("stretcher", () -> new EquipmentItem(false));

    /**
     * Raw floats from the client; drive rejects non-finite values.
     */
    public record Drive(float forward, float turn) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Drive> TYPE = new CustomPacketPayload.Type<>(BelraVia.id("mobility_drive"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Drive> CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, Drive::forward,
                ByteBufCodecs.FLOAT, Drive::turn,
                Drive::new
        );

        @Override
        public CustomPacketPayload.Type<Drive> type() {
            return TYPE;
        }
    }

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        bus.addListener(MobilityFeatures::payloads);
    }

    private static void payloads(RegisterPayloadHandlersEvent event) {
        // playToServer accepts this payload only from clients, under the version string
        // "next-mobility-1".
        event.registrar("next-mobility-1").playToServer(
                Drive.TYPE,
                Drive.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    // The target comes from the sender's vehicle, not from the packet, so a player
                    // can only drive what they ride.
                    if (player instanceof ServerPlayer actor && actor.getVehicle() instanceof MobilityEquipment equipment) {
                        equipment.drive(actor, packet.forward, packet.turn);
                    }
                })
        );
    }

    private static final class EquipmentItem extends Item {
        final boolean chair;

        EquipmentItem(boolean chair) {
            // One per stack.
            super(new Properties().stacksTo(1));
            this.chair = chair;
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            if (context.getLevel().isClientSide) return InteractionResult.SUCCESS;
            Player actor = context.getPlayer();
            // Placement requires a non-spectator player who passes canProvideCare.
            if (actor == null || actor.isSpectator() || !PlayerCompatibility.canProvideCare(actor)) return InteractionResult.FAIL;
            MobilityEquipment entity = new MobilityEquipment(
                    this.chair ? WHEELCHAIR.get() : STRETCHER.get(),
                    context.getLevel()
            );
            // The entity spawns on the block next to the clicked face, centred horizontally with
            // its feet at that block's bottom.
            BlockPos position = context.getClickedPos().relative(context.getClickedFace());
            entity.setPos(position.getX() + 0.5, position.getY(), position.getZ() + 0.5);
            entity.setYRot(actor.getYRot());
            // A blocked spot fails before spawning, so the item is kept.
            if (!context.getLevel().noCollision(entity, entity.getBoundingBox())) return InteractionResult.FAIL;
            if (!context.getLevel().addFreshEntity(entity)) return InteractionResult.FAIL;
            // The item is used up only after a successful spawn, and creative players keep it.
            if (!actor.isCreative()) context.getItemInHand().shrink(1);
            return InteractionResult.CONSUME;
        }
    }

    private MobilityFeatures() {
    }
}
