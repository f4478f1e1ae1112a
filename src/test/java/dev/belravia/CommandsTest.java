/*
 * Tests of the chat commands, each run through host.command as if the player typed it. Each is
 * checked by the exact reply in the player's chat and by the InjuryState or vanilla food data it
 * changed. Players are made operators by adding their UUID to the ops list, and the last test
 * removes it to show that the commands then change nothing. Replies name the target by profile
 * name, so the expected texts are built with name.
 */
package dev.belravia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.belravia.core.Bone;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/** The /injuries, /organinjury and /rescue commands typed by a player, through the brigadier dispatcher. */
class CommandsTest {
    /**
     * One refusal text is shared by unknown organ, region, tissue and gas names and by tissue that
     * does not fit the region.
     */
    private static final String UNKNOWN = "Unknown organ, region, tissue or gas profile. Use Tab for supported names.";
    private final Host host = TestHost.get();

    /** A player with operator rights, as the owner of a world with cheats on. */
    private ServerPlayer operator() {
        ServerPlayer p = TestHost.join();
        // Each new operator goes 20 blocks further west as the player count grows: with three
        // players online, including this one, x is -5060.
        p.setPos(-5000 - host.server.getPlayerList().getPlayers().size() * 20, 64, -500);
        host.server.getPlayerList().ops.add(p.getUUID());
        return p;
    }

    /** Runs the command as the player types it and returns the last chat line the player got. */
    private String run(ServerPlayer p, String line) {
        host.command(p, line);
        // Returns an empty string when no chat line was sent, so a missing reply fails the
        // compare.
        return p.chatMessages.isEmpty() ? "" : p.chatMessages.getLast();
    }

    private static InjuryState state(ServerPlayer p) {
        return p.getData(InjuryData.STATE);
    }

    private static String name(ServerPlayer p) {
        return p.getGameProfile().getName();
    }

    @Test
    void destroyAndRestoreAnOrganOfANamedPlayer() {
        ServerPlayer op = operator(), target = operator();
        // With a player name the command acts on that player; destroy sets the organ's severity to
        // 1 and restore sets it back to 0.
        assertEquals("Disabled Heart for " + name(target) + ".", run(op, "/injuries destroy organ heart " + name(target)));
        assertEquals(1F, state(target).organ(Organ.HEART).severity);
        assertEquals("Restored Heart for " + name(target) + ".", run(op, "/injuries restore organ heart " + name(target)));
        assertEquals(0F, state(target).organ(Organ.HEART).severity);
    }

    @Test
    void destroyAndRestoreTissueInARegionOrAtABone() {
        ServerPlayer p = operator();
        // With no name the command acts on the sender; destroying muscle sets the region's
        // muscleTear to 3.
        assertEquals("Disabled muscle in Left thigh for " + name(p) + ".", run(p, "/injuries destroy muscle left_thigh"));
        assertEquals(3F, state(p).get(Region.LEFT_THIGH).muscleTear);
        // A bone target such as lumbar_spine takes nerve damage and marks the bone's nerves as
        // severed.
        assertEquals("Injured nerves at Lumbar spine for " + name(p) + ".", run(p, "/injuries destroy nerve lumbar_spine"));
        assertTrue(state(p).bone(Bone.LUMBAR_SPINE).nerveSevered);
        assertEquals("Restored muscle in Left thigh for " + name(p) + ".", run(p, "/injuries restore muscle left_thigh"));
        assertEquals(0F, state(p).get(Region.LEFT_THIGH).muscleTear);
    }

    @Test
    void setDestroyAndRestoreFoodBloodAndOxygen() {
        ServerPlayer p = operator();
        // Blood is set as given, while oxygen is given in percent and stored as a fraction: 50
        // becomes 0.5, and restore reports 100.0 and stores 1.
        assertEquals("blood set to 40.0 for " + name(p) + ".", run(p, "/injuries set blood 40"));
        assertEquals(40F, state(p).blood);
        run(p, "/injuries destroy food");
        assertEquals(0, p.getFoodData().getFoodLevel());
        run(p, "/injuries set oxygen 50");
        assertEquals(0.5F, state(p).oxygenReserve);
        assertEquals("oxygen set to 100.0 for " + name(p) + ".", run(p, "/injuries restore oxygen"));
        assertEquals(1F, state(p).oxygenReserve);
    }

    @Test
    void restoreAllClearsFindingsAndFillsFood() {
        ServerPlayer p = operator();
        run(p, "/injuries destroy organ liver");
        run(p, "/injuries destroy food");
        // The reply lists what was restored; 20 is the vanilla maximum food level.
        assertEquals("All Model Injuries findings, food restored for " + name(p) + ".", run(p, "/injuries restore all"));
        assertEquals(0F, state(p).organ(Organ.LIVER).severity);
        assertEquals(20, p.getFoodData().getFoodLevel());
    }

    @Test
    void amputateAndReattachALimb() {
        ServerPlayer p = operator();
        assertEquals("Amputated Left forearm for " + name(p) + ".", run(p, "/injuries amputate left_forearm"));
        // Amputating the forearm also amputates the hand beyond it, and reattaching the forearm
        // brings the hand back.
        assertTrue(state(p).get(Region.LEFT_FOREARM).amputated && state(p).get(Region.LEFT_HAND).amputated);
        assertEquals("Test-restored Left forearm for " + name(p) + ".", run(p, "/injuries reattach left_forearm"));
        assertFalse(state(p).get(Region.LEFT_HAND).amputated);
    }

    @Test
    void testHitAndPreviewSendImpactsAndClearWipesTheState() {
        ServerPlayer p = operator();
        run(p, "/injuries test left_forearm cut 5");
        assertTrue(state(p).get(Region.LEFT_FOREARM).wound > 0);
        assertInstanceOf(InjuryNetwork.ImpactVisual.class, host.sentToClient.getLast());
        // The revision read before the preview shows that the effects preview records no damage.
        int revision = state(p).damageRevision;
        assertTrue(run(p, "/injuries effects blast").startsWith("Preview sent."));
        assertEquals(revision, state(p).damageRevision, "a preview changes nothing");
        assertEquals("Injuries cleared. First Aid health is unchanged.", run(p, "/injuries clear"));
        assertEquals(0F, state(p).get(Region.LEFT_FOREARM).wound);
    }

    @Test
    void listHelpVersionAndReportReply() {
        ServerPlayer p = operator();
        assertTrue(run(p, "/injuries list organs").startsWith("organs: left_eye, right_eye, brain, heart"));
        assertTrue(run(p, "/injuries help").startsWith("/injuries destroy|restore organ|"));
        // The schema 27 and protocol 30 in this reply match the save schema and the payload
        // registrar version checked in the other tests.
        assertTrue(run(p, "/injuries version").startsWith("Model Injuries 1.0.0; schema 27; protocol 30."));
        assertEquals("No recorded impacts yet.", run(p, "/injuries report"));
    }

    @Test
    void organInjuryDamagesTheOrgan() {
        ServerPlayer p = operator();
        run(p, "/organinjury left_lung 0.5");
        assertTrue(state(p).organ(Organ.LEFT_LUNG).severity > 0);
    }

    @Test
    void rescueDragAndReleaseByEitherParty() {
        ServerPlayer a = operator(), p = operator();
        // The dragged player stands one block away and has 600 faint seconds before the drag
        // starts.
        p.setPos(a.getX() + 1, a.getY(), a.getZ());
        state(p).faintSeconds = 600;
        host.command(a, "/rescue drag " + name(p));
        assertTrue(RescueSessions.active(a));
        assertEquals("Dragging " + name(p) + ". Press G to release.", a.actionBarMessages.getLast());
        // The dragged player, not the dragger, sends the release, and it still ends the dragger's
        // session and clears the dragger's rescueLoad.
        host.command(p, "/rescue release");
        assertFalse(RescueSessions.active(a));
        assertEquals(0F, state(a).rescueLoad);
    }

    @Test
    void unknownNamesAndMissingRightsAreRefusedWithoutChanges() {
        ServerPlayer p = operator();
        assertEquals(UNKNOWN, run(p, "/injuries destroy organ spleen2"));
        assertEquals(UNKNOWN, run(p, "/injuries destroy muscle tail"));
        assertEquals(UNKNOWN, run(p, "/injuries destroy ligament chest"), "no ligament outside a joint");
        run(p, "/organinjury appendix 0.5");
        // damageRevision is still 0 for this fresh player, so none of the refused commands, the
        // appendix one included, recorded any damage.
        assertEquals(0, state(p).damageRevision);
        // Without the UUID in the ops list, the same kind of command that succeeded elsewhere
        // leaves the heart untouched.
        host.server.getPlayerList().ops.remove(p.getUUID());
        run(p, "/injuries destroy organ heart");
        assertEquals(0F, state(p).organ(Organ.HEART).severity, "operators only");
    }
}
