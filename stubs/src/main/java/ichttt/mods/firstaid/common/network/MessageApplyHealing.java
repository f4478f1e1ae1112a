// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.common.network;

import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.api.healing.ItemHealing;
import ichttt.mods.firstaid.common.util.CommonUtils;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: use the healing item in hand on a part. */
public record MessageApplyHealing(EnumPlayerPart part, InteractionHand hand) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MessageApplyHealing> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("firstaid", "apply_healing"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MessageApplyHealing> CODEC = StreamCodec.of(
            (buf, message) -> {
                buf.writeVarInt(message.part.ordinal());
                buf.writeVarInt(message.hand.ordinal());
            },
            buf -> new MessageApplyHealing(EnumPlayerPart.values()[buf.readVarInt()], InteractionHand.values()[buf.readVarInt()]));

    @Override
    public CustomPacketPayload.Type<MessageApplyHealing> type() {
        return TYPE;
    }

    /** A part already full or already being healed is refused, and the item is kept. */
    public static void handle(MessageApplyHealing message, IPayloadContext context) {
        Player player = context.player();
        ItemStack stack = player.getItemInHand(message.hand);
        if (!(stack.getItem() instanceof ItemHealing healing)) return;
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(player);
        AbstractDamageablePart part = model.getFromEnum(message.part);
        if (part.activeHealer != null || part.currentHealth >= part.getMaxHealth()) return;
        part.activeHealer = healing.createHealer();
        if (!player.isCreative()) stack.shrink(1);
        model.scheduleResync();
    }
}
