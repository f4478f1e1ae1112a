// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;

/** First Aid's body screen, opened with the hand that holds the healing item (null when only viewing). */
public class GuiHealthScreen extends Screen {
    private final InteractionHand activeHand;

    public GuiHealthScreen(InteractionHand activeHand) {
        super(Component.translatable("firstaid.gui.healthscreen"));
        this.activeHand = activeHand;
    }
}
