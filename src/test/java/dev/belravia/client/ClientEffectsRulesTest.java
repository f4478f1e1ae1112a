/*
 * Checks the conditions and settings that the client-side effects depend on: the screen pulse
 * after a hit, the fade back in after waking, key handling while unconscious, the give-up and
 * rescue keys, the limits on sprinting, symptom sounds, First Aid's unconscious key block, the
 * injury render layer and the injector arm pose. Shared static helpers from ClientEffectsJobsTest
 * do the work: the test host, a fresh player from me(), frame capture, fainting, drawing and
 * packet filtering. Cleanup after each test also goes through an instance of that class. Frames
 * are compared as whole pixel arrays, so one changed pixel counts as a visible effect.
 */
package dev.belravia.client;

import static dev.belravia.client.ClientEffectsJobsTest.draw;
import static dev.belravia.client.ClientEffectsJobsTest.faint;
import static dev.belravia.client.ClientEffectsJobsTest.frame;
import static dev.belravia.client.ClientEffectsJobsTest.host;
import static dev.belravia.client.ClientEffectsJobsTest.local;
import static dev.belravia.client.ClientEffectsJobsTest.me;
import static dev.belravia.client.ClientEffectsJobsTest.sent;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dev.belravia.InjuryConfig;
import dev.belravia.InjuryNetwork;
import dev.belravia.next.MobilityEquipment;
import dev.belravia.next.MobilityFeatures;
import ichttt.mods.firstaid.common.network.MessageSyncDamageModel;
import net.neoforged.neoforge.network.PacketDistributor;
import ichttt.mods.firstaid.client.ClientEventHandler;
import ichttt.mods.firstaid.common.damagesystem.PlayerDamageModel;
import ichttt.mods.firstaid.common.util.CommonUtils;
import net.minecraft.client.CameraType;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.client.event.InputEvent;

/** The conditions and settings the client effects rest on. */
class ClientEffectsRulesTest {
    /**
     * This instance exists only so that its tidy can run after each test in this class.
     */
    private final ClientEffectsJobsTest jobs = new ClientEffectsJobsTest();

    @AfterEach
    void tidy() {
        // The shared cleanup runs first. The two lines after it then undo the settings that tests
        // in this class change, so a test that fails midway does not leave third person or
        // creative mode behind for the next test.
        jobs.tidy();
        host.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        local().setGameMode(GameType.SURVIVAL);
    }

    /**
     * With a null target array, getRGB allocates a new array of width times height ARGB values,
     * packed row by row because the scan size equals the width. For example, a 2x2 image gives 4
     * ints in the order (0,0), (1,0), (0,1), (1,1).
     */
    static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** A screen that counts what reaches it. */
    static final class Probe extends Screen {
        /**
         * Counts the keyPressed calls that actually reach this screen, so a test can tell whether
         * input was let through.
         */
        int keys;

        Probe() {
            super(Component.literal("probe"));
        }

        @Override
        public boolean keyPressed(int key, int scan, int modifiers) {
            keys++;
            // Passing the call to Screen's default handling is what lets escape close the screen,
            // and the escape test relies on that.
            return super.keyPressed(key, scan, modifiers);
        }

        @Override
        public boolean isPauseScreen() {
            // Returning false means the screen is not treated as a pausing screen.
            return false;
        }
    }

    @Test
    void hitPulseFadesOverThirtyTicksAndIsDroppedWhileHiddenOrSwitchedOff() {
        ServerPlayer p = me();
        // A baseline frame taken before any hit; every later comparison is against it.
        int[] calm = pixels(frame());
        host.command(p, "/injuries effects cut");
        assertFalse(java.util.Arrays.equals(calm, pixels(frame())), "pulse shown");
        // Thirty ticks must take the pulse fully back to the baseline, matching it pixel for
        // pixel.
        host.tick(30);
        assertArrayEquals(calm, pixels(frame()), "faded out");

        // The setting is off only while the hit arrives and is back on before the frame is drawn.
        // An equal frame therefore proves the hit was never recorded, not merely hidden while
        // switched off.
        InjuryConfig.SCREEN_EFFECTS.set(false);
        host.command(p, "/injuries effects cut");
        InjuryConfig.SCREEN_EFFECTS.set(true);
        assertArrayEquals(calm, pixels(frame()), "a hit while switched off is dropped");

        host.command(p, "/injuries effects blast");
        // One tick in third person, then back to first person. If the pulse had only been paused,
        // it would show again in the next frame.
        host.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        host.tick();
        host.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        assertArrayEquals(calm, pixels(frame()), "a pulse hidden by third person does not come back");
    }

    @Test
    void wakingFadesTheScreenBackIn() {
        ServerPlayer p = me();
        // One pixel of the normal frame, kept as a brightness reference.
        int grey = frame().getRGB(2, 476);
        faint(p);
        // Ticks until the client's copy of the state no longer reports fainted, stopping after at
        // most 600 ticks so the test cannot loop forever.
        for (int i = 0; i < 600 && local().getData(dev.belravia.InjuryData.STATE).fainted(); i++) host.tick();
        // This is the first frame after waking, so it must be past black but not yet at full
        // brightness.
        int waking = frame().getRGB(2, 476);
        assertNotEquals(0xFF000000, waking, "no longer black");
        // The lowest byte of an ARGB value is the blue channel, which here serves as a simple
        // brightness measure.
        assertTrue((waking & 0xFF) < (grey & 0xFF), "still dimmed while waking");
    }

    @Test
    void whileUnconsciousEscapeStillReachesAScreenButOtherKeysDoNot() {
        ServerPlayer p = me();
        faint(p);
        Probe probe = new Probe();
        host.minecraft.setScreen(probe);
        // A key other than escape must not reach the open screen while the player is unconscious.
        host.pressKey(69);
        assertEquals(0, probe.keys);
        // The escape press is delivered exactly once, and the Screen default handling then closes
        // the probe.
        host.pressKey(256);
        assertEquals(1, probe.keys);
        assertEquals(null, host.minecraft.screen, "escape closed it");
    }

    @Test
    void giveUpNeedsUnconsciousnessAndKeysWaitWhileAScreenIsOpen() {
        me();
        // Only packets sent after this index count, so traffic from the player joining is ignored.
        int from = host.sentToServer.size();
        // Holding give-up for ten ticks while conscious must send no pulse, yet the prompt text is
        // still available.
        ClientSetup.GIVE_UP.setDown(true);
        host.tick(10);
        assertTrue(sent(from, InjuryNetwork.GiveUpPulse.class).isEmpty(), "nothing while conscious");
        assertTrue(BlackoutGiveUpClient.prompt().startsWith("Hold "));

        // The probe screen stays open for the rest of this test, including the wheelchair part.
        host.minecraft.setScreen(new Probe());
        ClientSetup.RESCUE.setDown(true);
        host.tick();
        assertTrue(sent(from, InjuryNetwork.RescueRequest.class).isEmpty(), "rescue press dropped with a screen open");

        MobilityEquipment chair = new MobilityEquipment(MobilityFeatures.WHEELCHAIR.get(), host.clientLevel);
        local().startRiding(chair, true);
        // Forward is held for five ticks while riding, then the player dismounts. The last Drive
        // packet must be the zero drive, so the chair is not left moving.
        host.minecraft.options.keyUp.setDown(true);
        host.tick(5);
        local().stopRiding();
        assertEquals(new MobilityFeatures.Drive(0, 0), sent(from, MobilityFeatures.Drive.class).getLast(), "the chair stops");
    }

    @Test
    void brokenLegsStopSprintingButCreativePlayersAreNeverLimited() {
        ServerPlayer p = me();
        // Both shins are destroyed, and 20 ticks let the injury reach the client before sprinting
        // is tried.
        host.command(p, "/injuries destroy bone left_shin");
        host.command(p, "/injuries destroy bone right_shin");
        host.tick(20);
        local().setSprinting(true);
        // After a single tick the forced sprint must already be cleared.
        host.tick();
        assertFalse(local().isSprinting());
        // In creative mode the same injuries must neither clear the sprint nor reduce the forward
        // input below its full value of 1.
        local().setGameMode(GameType.CREATIVE);
        local().setSprinting(true);
        host.minecraft.options.keyUp.setDown(true);
        host.tick();
        assertTrue(local().isSprinting());
        assertEquals(1f, local().input.forwardImpulse);
    }

    @Test
    void symptomSoundsFollowTheirSettingAndStopWhileUnconscious() {
        ServerPlayer p = me();
        // Blood at 40 is enough for symptom sounds to play. Both checks then count new entries in
        // the sound manager's played list.
        host.command(p, "/injuries set blood 40");
        List<?> played = host.minecraft.getSoundManager().played;
        InjuryConfig.SYMPTOM_AUDIO.set(false);
        int from = played.size();
        host.tick(80);
        assertEquals(from, played.size(), "symptomAudio off");
        InjuryConfig.SYMPTOM_AUDIO.set(true);
        // Sounds are switched back on before fainting, so silence in the next 40 ticks comes from
        // being unconscious alone.
        faint(p);
        from = played.size();
        host.tick(40);
        assertEquals(from, played.size(), "silent while fainted");
    }

    @Test
    void firstAidsUnconsciousKeyBlockGivesWayInInjuryOnlyMode() {
        ServerPlayer p = me();
        // First Aid's server says the player is unconscious (its own tick never does in injury-only mode)
        var tag = CommonUtils.getDamageModel(p).serializeNBT();
        // A nonzero CriticalTicks value in the synced damage model makes the client's First Aid
        // model report unconscious.
        tag.putInt("CriticalTicks", 100);
        PacketDistributor.sendToPlayer(p, new MessageSyncDamageModel(tag));
        assertTrue(((PlayerDamageModel) CommonUtils.getDamageModel(local())).isUnconscious());
        // An attack key event is built by hand and passed straight to First Aid's handler. The
        // handler must leave it uncancelled.
        InputEvent.InteractionKeyMappingTriggered attack = new InputEvent.InteractionKeyMappingTriggered(0, null, InteractionHand.MAIN_HAND);
        ClientEventHandler.onInteractionKey(attack);
        assertFalse(attack.isCanceled(), "First Aid's handler skipped");
        // The critical ticks are reset and synced again so that later tests do not start with an
        // unconscious model.
        tag.putInt("CriticalTicks", 0);
        PacketDistributor.sendToPlayer(p, new MessageSyncDamageModel(tag));
    }

    @Test
    void injuryLayerDrawsALostEyeWithItsOwnTexture() {
        ServerPlayer p = me();
        PlayerRenderer renderer = (PlayerRenderer) host.skins.get(PlayerSkin.Model.WIDE);
        host.command(p, "/injuries destroy organ right_eye");
        // Twenty ticks let the organ loss reach the client before the player is drawn.
        host.tick(20);
        // The drawn render types are recorded as strings, and the lost eye must use a translucent
        // layer with its own texture.
        assertTrue(draw(renderer, local()).contains("entity_translucent[model_injuries:textures/injury/right_eye_lost.png]"));
    }

    @Test
    void injectorUseRaisesBothArmsOverTheLimp() {
        // A stimulant goes into the main hand, and one tick syncs it to the client before use
        // starts.
        me().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(dev.belravia.BelraVia.MEDICINES.get(dev.belravia.core.Medicine.STIMULANT).get()));
        host.tick();
        local().startUsingItem(InteractionHand.MAIN_HAND);
        host.tick(6);
        PlayerRenderer renderer = (PlayerRenderer) host.skins.get(PlayerSkin.Model.WIDE);
        // Drawing the player once poses the third-person model, whose arm angles are checked at
        // the end of the test.
        draw(renderer, local());
        float[] held = new float[1];
        ItemInHandRenderer hands = host.minecraft.gameRenderer.itemInHandRenderer;
        // The real renderer is swapped for one that only records where the held item would be
        // drawn. It is put back right after the frame.
        host.minecraft.gameRenderer.itemInHandRenderer = new ItemInHandRenderer() {
            @Override
            public void renderItem(LivingEntity e, ItemStack s, ItemDisplayContext c, boolean left, PoseStack pose, MultiBufferSource b, int l) {
                // m30 of a JOML Matrix4f is the x translation, that is, the hand's sideways
                // position at draw time.
                held[0] = pose.last().pose().m30();
            }
        };
        host.renderFrame();
        host.minecraft.gameRenderer.itemInHandRenderer = hands;
        local().stopUsingItem();
        // After 6 ticks the hand is eased halfway, so it sits at 0.56 - 0.35 x 0.5 = 0.385.
        assertEquals(0.56f - 0.35f * 0.5f, held[0], 1e-5f, "first-person hand eased halfway into the injection");
        assertEquals(-1.2f, renderer.getModel().rightArm.xRot);
        assertEquals(-0.9f, renderer.getModel().leftArm.xRot);
        assertEquals(-1.2f, renderer.getModel().rightSleeve.xRot);
    }
}
