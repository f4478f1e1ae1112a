// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.client;

import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.api.healing.ItemHealing;
import ichttt.mods.firstaid.common.damagesystem.PlayerDamageModel;
import ichttt.mods.firstaid.common.network.MessageApplyHealing;
import ichttt.mods.firstaid.common.util.CommonUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** First Aid's client listeners and the healing choice made on its screen. */
@EventBusSubscriber(modid = "firstaid", value = Dist.CLIENT)
public class ClientEventHandler {
    /** An unconscious player's use, attack and pick keys do nothing. */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && CommonUtils.getDamageModel(player) instanceof PlayerDamageModel model && model.isUnconscious()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * Asks the server to apply the healing item held in hand to the part. False, with nothing
     * sent, when that hand holds no healing item.
     */
    public static boolean selectPendingHealing(EnumPlayerPart part, InteractionHand hand) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !(player.getItemInHand(hand).getItem() instanceof ItemHealing)) return false;
        PacketDistributor.sendToServer(new MessageApplyHealing(part, hand));
        return true;
    }
}
