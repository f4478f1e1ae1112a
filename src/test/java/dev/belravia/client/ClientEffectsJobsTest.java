/*
 * Checks what an injured player sees, hears and can do on the client. Each test takes a fresh
 * operator from me(), changes the server state with /injuries commands or damage, ticks the shared
 * Host, and then inspects a rendered frame, the client player's synced InjuryData, payloads sent
 * to the server, played sounds, open screens, or the render types a renderer asks for. frame()
 * paints the target grey before drawing, and draw() records render types through a buffer source
 * whose consumers throw the vertices away. tidy() runs after each test to release keys, close
 * screens and switch the three client effects back on, because every test shares one host and one
 * client.
 */
package dev.belravia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.belravia.InjuryConfig;
import dev.belravia.InjuryData;
import dev.belravia.InjuryNetwork;
import dev.belravia.TestHost;
import dev.belravia.next.MobilityEquipment;
import dev.belravia.next.MobilityFeatures;
import ichttt.mods.firstaid.FirstAid;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import standin.Host;

/** What the injured player sees, hears and can do on the client, driven through the stand-in host. */
class ClientEffectsJobsTest {
    static final Host host = TestHost.get();
    /**
     * Moves each me() player 50 blocks further along -x; the first goes to x -3050.
     */
    private static int spot;

    /** A fresh operator that the client plays as, alone at its own spot, past spawn protection, its state synced. */
    static ServerPlayer me() {
        ServerPlayer p = TestHost.join();
        // Made an operator so the /injuries commands run for this player.
        host.server.getPlayerList().ops.add(p.getUUID());
        p.teleportTo(-3000 - 50 * ++spot, 64, 0);
        host.playAs(p);
        // 60 ticks let the client receive the player's state before a test reads it.
        host.tick(60);
        return p;
    }

    static LocalPlayer local() {
        return host.minecraft.player;
    }

    /** One frame drawn over a grey world. */
    static BufferedImage frame() {
        // The image is painted grey and then rendered into, so any pixel that is not grey came
        // from the frame.
        BufferedImage target = host.minecraft.getMainRenderTarget().image();
        Graphics2D g = target.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, target.getWidth(), target.getHeight());
        g.dispose();
        host.renderFrame();
        // The frame is copied, so the returned picture does not change when later frames draw into
        // the same target.
        BufferedImage copy = new BufferedImage(target.getWidth(), target.getHeight(), BufferedImage.TYPE_INT_ARGB);
        copy.getGraphics().drawImage(target, 0, 0, null);
        return copy;
    }

    /** Ticks until the client's copy of the state says the player fainted (at most 10 s). */
    static void faint(ServerPlayer p) {
        // Sets the oxygen level this test uses to make the player faint, then ticks at most 200
        // times until the client's copy shows the faint.
        host.command(p, "/injuries set oxygen 12");
        for (int i = 0; i < 200 && !local().getData(InjuryData.STATE).fainted(); i++) host.tick();
        assertTrue(local().getData(InjuryData.STATE).fainted(), "fainted on the client");
    }

    static <T extends CustomPacketPayload> List<T> sent(int from, Class<T> type) {
        // Starts at index from, so only what the client sent after that point is counted.
        return host.sentToServer.subList(from, host.sentToServer.size()).stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Every render type asked for while the renderer draws the player. */
    static List<String> draw(EntityRenderer<AbstractClientPlayer> renderer, AbstractClientPlayer player) {
        List<String> types = new ArrayList<>();
        // Each requested type is recorded by its string form and given an empty VertexConsumer, so
        // nothing is drawn but every request is kept in order.
        renderer.render(player, 0, 1, new PoseStack(), type -> {
            types.add(type.toString());
            return new VertexConsumer() { };
        }, 0xF000F0);
        return types;
    }

    @AfterEach
    void tidy() {
        // Keys, the open screen and the effect switches belong to the single shared client, so
        // they are reset for the next test.
        for (KeyMapping key : host.keyMappings) key.setDown(false);
        host.minecraft.options.keyUp.setDown(false);
        host.minecraft.setScreen(null);
        InjuryConfig.SCREEN_EFFECTS.set(true);
        InjuryConfig.VISION_BLUR.set(true);
        InjuryConfig.SYMPTOM_AUDIO.set(true);
    }

    @Test
    void aHitPulsesOnScreen() {
        ServerPlayer p = me();
        ServerPlayer attacker = TestHost.join();
        // The attacker stands 2 blocks away toward -z.
        attacker.teleportTo(p.getX(), p.getY(), p.getZ() - 2);
        // The pixel is read before the hit and compared with the same pixel after it.
        int before = frame().getRGB(2, 476);
        int sent = host.sentToClient.size();
        assertTrue(p.hurt(p.damageSources().playerAttack(attacker), 6));
        // The hit must make the server send an ImpactVisual payload to a client.
        assertTrue(host.sentToClient.subList(sent, host.sentToClient.size()).stream().anyMatch(x -> x instanceof InjuryNetwork.ImpactVisual));
        assertNotEquals(before, frame().getRGB(2, 476), "the hit shows at the screen's edge");
    }

    @Test
    void faintedPlayerSeesTheBlackoutWithItsStatusAndTheGiveUpPrompt() {
        ServerPlayer p = me();
        faint(p);
        BufferedImage shot = frame();
        // The top-left corner must be pure opaque black.
        assertEquals(0xFF000000, shot.getRGB(2, 2), "blacked out");
        boolean accent = false;
        // Scans the centre column for the accent colour; a single pixel is enough.
        for (int y = 0; y < shot.getHeight(); y++) accent |= shot.getRGB(shot.getWidth() / 2, y) == 0xFFE8BA6B;
        assertTrue(accent, "the status panel's accent line");
        assertTrue(BlackoutGiveUpClient.prompt().startsWith("Hold End for 3 seconds"), BlackoutGiveUpClient.prompt());
    }

    @Test
    void lostEyeCoversItsSideAndLowOxygenBlursTheWorld() throws Exception {
        ServerPlayer p = me();
        // Destroying the left eye must blacken a pixel on the left side while one on the right
        // stays open.
        host.command(p, "/injuries destroy organ left_eye");
        host.tick(20);
        BufferedImage shot = frame();
        assertEquals(0xFF000000, shot.getRGB(2, 240), "left side covered");
        assertNotEquals(0xFF000000, shot.getRGB(850, 240), "right side open");

        // At this oxygen level the blur chain is built. Turning VISION_BLUR off must drop it back
        // to null after the next frame.
        host.command(p, "/injuries set oxygen 30");
        host.tick(20);
        frame();
        assertNotNull(field("chain"), "focus blur built");
        InjuryConfig.VISION_BLUR.set(false);
        frame();
        assertNull(field("chain"), "blur off with visionBlur");
    }

    static Object field(String name) throws ReflectiveOperationException {
        // The field is private and static, so it is read by reflection with a null receiver.
        var f = InjuryBlur.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    void unconsciousPlayerCannotMoveUseItemsOpenThePauseMenuOrClickScreens() {
        ServerPlayer p = me();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(dev.belravia.BelraVia.MEDICINES.get(dev.belravia.core.Medicine.STIMULANT).get()));
        // While well, holding forward gives a forward impulse of 1.
        host.minecraft.options.keyUp.setDown(true);
        host.tick();
        assertEquals(1f, local().input.forwardImpulse, "walks while well");
        host.pressUse(InteractionHand.MAIN_HAND);
        assertTrue(p.isUsingItem(), "uses items while well");
        // Use is stopped on both server and client, so the later check starts from idle.
        p.stopUsingItem();
        local().stopUsingItem();
        faint(p);
        assertEquals(0f, local().input.forwardImpulse, "no movement while unconscious");
        // With the player unconscious, pressing key 256 must leave no screen open.
        host.pressKey(256);
        assertNull(host.minecraft.screen, "no pause menu");
        // An anonymous screen counts its clicks; a click made while unconscious must never reach
        // mouseClicked.
        int[] clicks = {0};
        host.minecraft.setScreen(new net.minecraft.client.gui.screens.Screen(net.minecraft.network.chat.Component.literal("any")) {
            @Override
            public boolean mouseClicked(double x, double y, int button) {
                return ++clicks[0] > 0;
            }
        });
        host.click(10, 10);
        assertEquals(0, clicks[0], "screen clicks swallowed");
        host.minecraft.setScreen(null);
        // Pressing use again must start nothing on the server player.
        host.pressUse(InteractionHand.MAIN_HAND);
        assertFalse(p.isUsingItem(), "no item use while unconscious");
    }

    @Test
    void holdingGiveUpWhileUnconsciousEndsTheCharacterAndTheClientSeesTheDeathAndTheRespawn() {
        ServerPlayer p = me();
        faint(p);
        int from = host.sentToServer.size();
        // Holding the key for 30 ticks sends 6 pulses, one every 5 ticks, and the player still
        // lives because the hold is 3 seconds, 60 ticks.
        ClientSetup.GIVE_UP.setDown(true);
        host.tick(30);
        assertTrue(BlackoutGiveUpClient.prompt().startsWith("Giving up: "), BlackoutGiveUpClient.prompt());
        assertEquals(6, sent(from, InjuryNetwork.GiveUpPulse.class).size(), "a pulse every 5 ticks");
        assertTrue(p.isAlive());
        // 70 held ticks in total pass the 60-tick hold.
        host.tick(40);
        assertFalse(p.isAlive(), "gave up after 3 s held");
        ClientSetup.GIVE_UP.setDown(false);
        host.tick();
        // Letting the key go sends a final pulse with held false.
        assertFalse(sent(from, InjuryNetwork.GiveUpPulse.class).getLast().held(), "release sent");
        LocalPlayer dead = local();
        assertFalse(dead.isAlive(), "the client was told of the death");
        assertFalse(UnconsciousVision.active(), "no longer shown blacked out");
        // After respawn the client must switch to a new local player with the respawned id, alive
        // and no longer fainted.
        ServerPlayer back = host.respawn(p, false);
        host.tick();
        assertNotSame(dead, local(), "the client plays as the respawned player");
        assertEquals(back.getId(), local().getId());
        assertTrue(local().isAlive());
        assertFalse(local().getData(InjuryData.STATE).fainted());
    }

    @Test
    void rescueKeyGoesToTheServer() {
        me();
        int from = host.sentToServer.size();
        ClientSetup.RESCUE.setDown(true);
        host.tick();
        // With nothing aimed, exactly one request with these values is sent.
        assertEquals(List.of(new InjuryNetwork.RescueRequest(-1, 1)), sent(from, InjuryNetwork.RescueRequest.class));
    }

    @Test
    void heartbeatPlaysWithPoorCirculation() {
        ServerPlayer p = me();
        // Only sounds played after the count noted at from are searched for the heartbeat.
        host.command(p, "/injuries set blood 40");
        int from = host.minecraft.getSoundManager().played.size();
        host.tick(40);
        List<SoundInstance> played = host.minecraft.getSoundManager().played;
        assertTrue(played.subList(from, played.size()).stream().anyMatch(s -> s.getLocation().getPath().equals("heartbeat")));
    }

    @Test
    void firstAidHealthScreenTooltipsAreReplacedInInjuryOnlyMode() {
        ServerPlayer p = me();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FirstAid.BANDAGE.get()));
        host.tick();
        // Using the bandage opens the inspection screen rather than First Aid's own screen.
        host.pressUse(InteractionHand.MAIN_HAND);
        assertInstanceOf(InjuryScreen.class, host.minecraft.screen, "the bandage picks a wound on the inspection screen");
        host.minecraft.setScreen(null);
        // First Aid opening its own health screen gets the inspection screen instead
        FirstAid.BANDAGE.get().use(host.clientLevel, local(), InteractionHand.MAIN_HAND);
        assertInstanceOf(InjuryScreen.class, host.minecraft.screen);
        // The last tooltip line must be the inspection hint, and no line may carry a
        // firstaid.tooltip translation key.
        List<net.minecraft.network.chat.Component> lines = new ItemStack(FirstAid.BANDAGE.get())
                .getTooltipLines(new Item.TooltipContext() { }, local(), new TooltipFlag() { });
        assertTrue(lines.getLast().getString().startsWith("Open inspection;"), lines.getLast().getString());
        assertTrue(lines.stream().noneMatch(line -> line.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents text
                && text.getKey().startsWith("firstaid.tooltip.")), "First Aid's own hint is replaced");
    }

    @Test
    void injuredPlayerIsDrawnWithInjuryTexturesAndADroppedArm() {
        ServerPlayer p = me();
        PlayerRenderer renderer = (PlayerRenderer) host.skins.get(PlayerSkin.Model.WIDE);
        // A healthy player's render requests no injury texture.
        assertFalse(draw(renderer, local()).stream().anyMatch(t -> t.contains("textures/injury/")), "nothing on a healthy player");
        host.command(p, "/injuries destroy skin left_upper_arm");
        host.command(p, "/injuries destroy bone left_upper_arm");
        host.tick(20);
        // With the skin and bone of the left upper arm destroyed, the wound texture is requested
        // and the arm hangs.
        assertTrue(draw(renderer, local()).contains("entity_translucent[model_injuries:textures/injury/left_upper_arm_wound.png]"));
        assertTrue(renderer.getModel().leftArm.xRot < 0, "the broken arm hangs");
        // The sleeve must follow the arm's rotation exactly.
        assertEquals(renderer.getModel().leftArm.xRot, renderer.getModel().leftSleeve.xRot);
    }

    @Test
    void wheelchairAndStretcherAreDrawnWithTheirModelsAndARiderLiesOnTheStretcher() {
        me();
        // Each type renders with its own single cutout texture and asks for no other render type.
        for (boolean chair : new boolean[] {true, false}) {
            var type = chair ? MobilityFeatures.WHEELCHAIR.get() : MobilityFeatures.STRETCHER.get();
            @SuppressWarnings("unchecked")
            EntityRenderer<MobilityEquipment> r = ((net.minecraft.client.renderer.entity.EntityRendererProvider<MobilityEquipment>)
                    host.renderers.get(type)).create(host.rendererContext());
            List<String> types = new ArrayList<>();
            r.render(new MobilityEquipment(type, host.clientLevel), 0, 1, new PoseStack(), t -> {
                types.add(t.toString());
                return new VertexConsumer() { };
            }, 0xF000F0);
            assertEquals(List.of("entity_cutout_no_cull[model_injuries:textures/entity/" + (chair ? "wheelchair" : "stretcher") + ".png]"), types);
        }
        // the rider's body axis, as the renderer's layers see it: upright, then flat on the stretcher
        PlayerRenderer renderer = new PlayerRenderer(host.rendererContext(), false);
        Matrix4f[] seen = new Matrix4f[1];
        // The added layer copies the pose matrix it receives, so the test can see the body's axis.
        renderer.addLayer(new RenderLayer<>(renderer) {
            @Override
            public void render(PoseStack pose, MultiBufferSource b, int l, AbstractClientPlayer e, float a, float c, float d, float f, float g, float h) {
                seen[0] = new Matrix4f(pose.last().pose());
            }
        });
        draw(renderer, local());
        // The model's up direction maps to a y of magnitude 1 when the player is upright.
        assertEquals(1f, Math.abs(seen[0].transformDirection(new Vector3f(0, 1, 0)).y), 1e-4f, "upright");
        MobilityEquipment stretcher = new MobilityEquipment(MobilityFeatures.STRETCHER.get(), host.clientLevel);
        // The stretcher is never added to the level; the forced ride only gives the renderer a
        // vehicle.
        local().startRiding(stretcher, true);
        draw(renderer, local());
        local().stopRiding();
        // Riding the stretcher turns the up direction flat, with a y of 0.
        assertEquals(0f, seen[0].transformDirection(new Vector3f(0, 1, 0)).y, 1e-4f, "lying flat");
    }
}
