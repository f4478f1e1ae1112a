// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.common.network;

import ichttt.mods.firstaid.common.util.CommonUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server to client: the player's whole damage model. */
public record MessageSyncDamageModel(CompoundTag model) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MessageSyncDamageModel> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("firstaid", "sync_damage_model"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MessageSyncDamageModel> CODEC =
            StreamCodec.of((buf, message) -> buf.writeNbt(message.model), buf -> new MessageSyncDamageModel(buf.readNbt()));

    @Override
    public CustomPacketPayload.Type<MessageSyncDamageModel> type() {
        return TYPE;
    }

    public static void handle(MessageSyncDamageModel message, IPayloadContext context) {
        CommonUtils.getDamageModel(context.player()).deserializeNBT(message.model);
    }
}
