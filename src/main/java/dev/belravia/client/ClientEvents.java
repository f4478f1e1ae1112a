/*
 * Client-side handlers and drawing helpers for the injury system, all static and all reading the
 * local player's InjuryState attachment fresh on each call. The tick handler drains the rescue and
 * inspect key presses into server packets. The movement and interaction handlers clear sprint,
 * jump, walking and item use that the state forbids. The screen handlers block input while
 * UnconsciousVision is active and swap First Aid's health screen for InjuryScreen. hud draws the
 * body panel and finding cards, and the draw* methods paint bones, tissues, nerves and organs at a
 * given origin and scale for the injury screens.
 */
package dev.belravia.client;

import dev.belravia.InjuryData;
import dev.belravia.InjuryNetwork;
import dev.belravia.InjuryOnlyDamage;
import dev.belravia.TeamCare;
import dev.belravia.compat.FirstAidSupplyBridge;
import dev.belravia.compat.FunctionalActions;
import dev.belravia.compat.PhysicalCare;
import dev.belravia.core.BodyDiagram;
import dev.belravia.core.Bone;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryState;
import dev.belravia.core.MedicalArtwork;
import dev.belravia.core.Organ;
import dev.belravia.core.OrganShape;
import dev.belravia.core.Region;
import dev.belravia.item.ExaminationItem;
import dev.belravia.item.MedicineItem;
import dev.belravia.item.TreatmentItem;

import ichttt.mods.firstaid.client.gui.GuiHealthScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.player.Input;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "model_injuries", value = Dist.CLIENT)
public final class ClientEvents {
    @SubscribeEvent
    public static void supplyTooltip(ItemTooltipEvent e) {
        // Tooltips are only rewritten in injury-only damage mode; an empty hint means the stack is
        // not a recognised supply, and the tooltip is then left exactly as First Aid built it.
        if (!InjuryOnlyDamage.enabled()) return;
        String hint = FirstAidSupplyBridge.hint(e.getItemStack());
        if (hint.isEmpty()) return;
        // Drops First Aid's own translated tooltip lines (keys under firstaid.tooltip.) so the
        // hint replaces them instead of appearing beside them.
        e.getToolTip().removeIf(line -> line.getContents() instanceof TranslatableContents text
                && text.getKey().startsWith("firstaid.tooltip."));
        e.getToolTip().add(Component.literal(hint).withStyle(ChatFormatting.GRAY));
    }

    /**
     * Forwards a care status to the open InjuryScreen; if any other screen, or none, is open the
     * message is silently dropped.
     */
    public static void diagramStatus(boolean active, String message) {
        if (Minecraft.getInstance().screen instanceof InjuryScreen screen) {
            screen.careStatus(active, message);
        }
    }

    /**
     * Opens the care screen only when the id resolves to a Player in the client level; an unknown
     * or non-player id does nothing. The second screen argument is true only when injury-only
     * damage is disabled.
     */
    public static void openCare(int target, InteractionHand hand) {
        Minecraft m = Minecraft.getInstance();
        if (m.player != null && m.level != null && m.level.getEntity(target) instanceof Player) {
            m.setScreen(new InjuryScreen(hand, !InjuryOnlyDamage.enabled(), target));
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        // Closes a pause screen that is already showing while unconscious; screen() separately
        // stops new ones from opening.
        if (UnconsciousVision.active() && Minecraft.getInstance().screen instanceof PauseScreen) {
            Minecraft.getInstance().setScreen(null);
        }
        ClientSymptoms.tick();
        ScreenEffects.tick();
        BlackoutGiveUpClient.tick();
        Minecraft m = Minecraft.getInstance();
        // consumeClick is looped until it returns false so every queued press is handled this
        // tick; presses made with no player or with a screen open are still consumed and
        // discarded, so they never fire later.
        while (ClientSetup.RESCUE.consumeClick()) {
            if (m.player == null || m.screen != null) continue;
            // Target is -1 when the crosshair is not on a player, and the second field is 2 while
            // sneaking, otherwise 1.
            int target = m.hitResult instanceof EntityHitResult hit && hit.getEntity() instanceof Player
                    ? hit.getEntity().getId() : -1;
            PacketDistributor.sendToServer(new InjuryNetwork.RescueRequest(target,
                    m.player.isShiftKeyDown() ? 2 : 1));
        }
        // Sprint is cleared every tick when the needs report a sprint limit, in addition to the
        // canSprint check in movement(); creative and spectator players are exempt.
        if (m.player != null && !m.player.isCreative() && !m.player.isSpectator()
                && m.player.getData(InjuryData.STATE).needs.sprintLimited()) {
            m.player.setSprinting(false);
        }
        while (ClientSetup.INSPECT.consumeClick()) {
            if (m.player == null || m.screen != null) continue;
            // Aiming at a player asks the server to start an inspection; otherwise the player's
            // own InjuryScreen opens locally with no hand.
            if (m.hitResult instanceof EntityHitResult hit && hit.getEntity() instanceof Player) {
                PacketDistributor.sendToServer(new InjuryNetwork.InspectTarget(hit.getEntity().getId()));
            } else m.setScreen(new InjuryScreen(null, false));
        }
    }

    @SubscribeEvent
    public static void movement(MovementInputUpdateEvent e) {
        Player p = e.getEntity();
        // Creative and spectator players keep their full input.
        if (p.isCreative() || p.isSpectator()) return;
        InjuryState s = p.getData(InjuryData.STATE);
        if (!s.canSprint()) p.setSprinting(false);
        if (!s.canJump()) e.getInput().jumping = false;
        // Zeroing both impulses stops walking and strafing, while jump and sprint are handled by
        // their own checks above.
        if (!s.canMove()) {
            e.getInput().forwardImpulse = 0;
            e.getInput().leftImpulse = 0;
        }
        // When crawling is required, jump and sprint are always cleared, but the impulses are
        // zeroed only if the player also cannot crawl, so a player able to crawl keeps their
        // movement input.
        if (s.needsCrawl()) {
            Input input = e.getInput();
            if (!s.canCrawl()) {
                input.forwardImpulse = 0;
                input.leftImpulse = 0;
            }
            input.jumping = false;
            p.setSprinting(false);
        }
    }

    @SubscribeEvent
    public static void input(InputEvent.InteractionKeyMappingTriggered e) {
        Minecraft m = Minecraft.getInstance();
        if (m.player == null || m.screen != null) return;
        // Attacks are checked against the main hand and uses against the event's own hand; a
        // refused action is cancelled without a swing animation.
        if (!m.player.isCreative() && !m.player.isSpectator()
                && ((e.isAttack() && !FunctionalActions.allowed(m.player, InteractionHand.MAIN_HAND, false))
                        || (e.isUseItem() && !FunctionalActions.itemAllowed(m.player, e.getHand())))) {
            e.setCanceled(true);
            e.setSwingHand(false);
            return;
        }
        // Everything below applies only to item use.
        if (!e.isUseItem()) return;
        if (!m.player.isCreative() && !m.player.isSpectator()
                && !m.player.getData(InjuryData.STATE).canUseArms()) {
            e.setCanceled(true);
            e.setSwingHand(false);
            return;
        }
        InteractionHand hand = e.getHand();
        // Using a care item on a block that PhysicalCare reports as a body, or on another player,
        // returns without cancelling so the normal use goes through.
        if (m.hitResult instanceof BlockHitResult block
                && TeamCare.careItem(m.player.getItemInHand(hand))
                && PhysicalCare.clickedBody(m.level, block.getBlockPos())) return;
        if (m.hitResult instanceof EntityHitResult hit
                && hit.getEntity() instanceof Player
                && TeamCare.careItem(m.player.getItemInHand(hand))) return;
        // && binds tighter than ||, so dressings, examination and treatment items always qualify,
        // while a MedicineItem qualifies only when its medicine is recovery-only.
        if (FirstAidSupplyBridge.dressing(m.player.getItemInHand(hand))
                || m.player.getItemInHand(hand).getItem() instanceof ExaminationItem
                || m.player.getItemInHand(hand).getItem() instanceof TreatmentItem
                || m.player.getItemInHand(hand).getItem() instanceof MedicineItem med
                && med.medicine.recoveryOnly()) {
            InjuryState state = m.player.getData(InjuryData.STATE);
            // treatmentHand stores 0 for the main hand and 1 for the off hand; while a care target
            // is set with this same hand, the use proceeds untouched.
            if (state.careTargetId >= 0 && state.treatmentHand == (hand == InteractionHand.MAIN_HAND ? 0 : 1)) return;
            // The screen opens, and the use is cancelled, when no region is selected or the
            // selection belongs to the other hand. Example: selected 3, treatmentHand 0 and a
            // main-hand use skips this branch, so the item applies to the selection.
            if (state.selected < 0 || state.treatmentHand != (hand == InteractionHand.MAIN_HAND ? 0 : 1)) {
                m.setScreen(new InjuryScreen(hand, !InjuryOnlyDamage.enabled()));
                e.setCanceled(true);
                e.setSwingHand(false);
            }
        }
    }

    /**
     * Highest priority so lower-priority listeners and the screen itself never see mouse presses
     * while unconscious; the drag, release, scroll and key handlers below follow the same pattern.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void unconsciousClick(ScreenEvent.MouseButtonPressed.Pre e) {
        if (UnconsciousVision.active()) e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void unconsciousDrag(ScreenEvent.MouseDragged.Pre e) {
        if (UnconsciousVision.active()) e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void unconsciousRelease(ScreenEvent.MouseButtonReleased.Pre e) {
        if (UnconsciousVision.active()) e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void unconsciousScroll(ScreenEvent.MouseScrolled.Pre e) {
        if (UnconsciousVision.active()) e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void unconsciousKey(ScreenEvent.KeyPressed.Pre e) {
        // 256 is GLFW's Escape key code, so Escape still reaches the screen while every other key
        // is cancelled.
        if (UnconsciousVision.active() && e.getKeyCode() != 256) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void screen(ScreenEvent.Opening e) {
        // Unconscious players cannot open the pause menu; the tick handler also closes one that is
        // already open.
        if (UnconsciousVision.active() && e.getNewScreen() instanceof PauseScreen) {
            e.setCanceled(true);
            return;
        }
        // First Aid's health screen is always replaced by InjuryScreen; if the reflective read
        // fails, hand stays null and the screen opens without a hand.
        if (e.getNewScreen() instanceof GuiHealthScreen screen) {
            InteractionHand hand = null;
            // First Aid keeps the hand in a private field
            try {
                Field field = GuiHealthScreen.class.getDeclaredField("activeHand");
                field.setAccessible(true);
                hand = (InteractionHand) field.get(screen);
            } catch (ReflectiveOperationException ignored) {
            }
            // The second argument is true only when a hand was recovered and injury-only damage is
            // disabled.
            e.setNewScreen(new InjuryScreen(hand, hand != null && !InjuryOnlyDamage.enabled()));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hideHealth(RenderGuiLayerEvent.Pre e) {
        ResourceLocation name = e.getName();
        // Because && binds before ||, First Aid's status overlay is hidden only in injury-only
        // mode, while the vanilla health bar and First Aid's HUD overlay are hidden in every mode.
        if (InjuryOnlyDamage.enabled()
                && name.equals(ResourceLocation.fromNamespaceAndPath("firstaid", "status_overlay"))
                || name.equals(VanillaGuiLayers.PLAYER_HEALTH)
                || name.equals(ResourceLocation.fromNamespaceAndPath("firstaid", "hud_overlay"))) {
            e.setCanceled(true);
        }
    }

    /**
     * Draws the body with the given region highlighted; drawGhost makes the same call with no
     * selection and the final flag set to true.
     */
    public static void drawBody(GuiGraphics g, InjuryState state, int x, int y, float scale, Region selected) {
        MedicalArtwork.body(g::fill, state, x, y, scale, selected, false);
    }

    public static void drawGhost(GuiGraphics g, InjuryState state, int x, int y, float scale) {
        MedicalArtwork.body(g::fill, state, x, y, scale, null, true);
    }

    /**
     * Renders nothing for a missing, spectator or creative player.
     */
    public static void hud(GuiGraphics g, DeltaTracker d) {
        Minecraft m = Minecraft.getInstance();
        if (m.player == null || m.player.isSpectator() || m.player.isCreative()) return;
        InjuryState state = m.player.getData(InjuryData.STATE);
        // Vision effects are drawn before the hideGui and debug checks, so they still show when
        // the panel is hidden; vision() skips them itself when fainted.
        vision(g, state, d.getGameTimeDeltaPartialTick(false));
        if (state.fainted() || m.options.hideGui || m.getDebugOverlay().showDebugScreen()) return;
        MedicalArtwork.panel(g::fill, 6, 10, 64, 111, 0xC018252D);
        g.drawString(m.font, "BODY", 13, 17, MedicalArtwork.MUTED, false);
        drawBody(g, state, 11, 31, 0.75F, null);

        // Findings are collected in a fixed order, and only the first three get cards, so this
        // order decides which ones show.
        ArrayList<String> findings = new ArrayList<>();
        if (!state.bloodCondition().equals("Stable")) findings.add(state.bloodCondition());
        if (!state.consciousnessStatus().equals("Alert")) findings.add(state.consciousnessStatus());
        if (!state.mobilityStatus().equals("Movement available")) findings.add(state.mobilityStatus());
        if (state.oxygenLoss() > .5F) findings.add("Dizzy / short of breath");
        if (state.lungLoss() > .3F) findings.add("Labored breathing");
        if (state.heartLoss() > .5F) findings.add("Weak circulation");
        if (state.gasIrritation > .1F || state.gasBurden > .15F) findings.add("Airway irritation");
        if (state.infection >= .15F) findings.add(state.infectionStatus());
        if (state.pain() > .02F) findings.add(state.painStatus());
        if (state.wellRestedSeconds > 0) findings.add("Well rested: " + state.wellRestedSeconds + "s");
        if (state.acousticTrauma > .12F) findings.add(state.ringingSeconds > 0
                ? "Muffled hearing / ringing" : "Muffled hearing");
        if (state.exertionFatigue > .3F) findings.add("Exhausted");
        // Card width is the scaled window width minus 86, clamped to 40–150. Example: width 427
        // gives 341, capped to 150; width 100 gives 14, raised to 40.
        int maxWidth = Math.max(40, Math.min(150, m.getWindow().getGuiScaledWidth() - 86));
        int y = 14;
        // at most three finding cards, the rest is summarized
        for (int i = 0; i < Math.min(3, findings.size()); i++) {
            List<FormattedCharSequence> lines = m.font.split(Component.literal(findings.get(i)), maxWidth - 16);
            // Each wrapped line adds 10 pixels plus 8 of padding, with a minimum of 18, so one
            // line gives 18 and two lines give 28.
            int height = Math.max(18, 8 + lines.size() * 10);
            MedicalArtwork.panel(g::fill, 76, y, maxWidth, height, 0xD018252D);
            g.fill(79, y + 5, 81, y + height - 5, MedicalArtwork.GOLD);
            for (int line = 0; line < lines.size(); line++) {
                g.drawString(m.font, lines.get(line), 86, y + 5 + line * 10, MedicalArtwork.TEXT, false);
            }
            // The next card starts 4 pixels below this one.
            y += height + 4;
        }
        if (findings.size() > 3) {
            g.drawString(m.font, "+" + (findings.size() - 3) + " findings", 79, y + 2, MedicalArtwork.MUTED, false);
            y += 18;
        }
        // The key hint never sits above y 105. Example: three one-line cards leave y at 14 + 3 ×
        // 22 = 80, and max(105, 85) puts the hint at 105.
        g.drawString(m.font, ClientSetup.INSPECT.getTranslatedKeyMessage().getString() + "  Inspect",
                79, Math.max(105, y + 5), MedicalArtwork.MUTED, false);
    }

    /**
     * Within the region, each axial bone's nerve damage above 0.02 wins over its fracture, and the
     * first such bone in Bone.values() order decides the colour; otherwise the region's own colour
     * is returned.
     */
    private static int bodyColor(InjuryState state, Region region) {
        for (Bone b : Bone.values()) {
            if (b.axial() && b.region == region) {
                if (state.bone(b).nerveDamage > .02F) return state.bone(b).nerveColor();
                if (state.bone(b).fracture > .02F) return state.bone(b).color();
            }
        }
        return state.get(region).color();
    }

    /**
     * Non-axial bones of an amputated region are skipped; axial bones are always drawn. The fill
     * colour comes from effectiveFracture, and every box is at least 2 pixels on each side.
     */
    public static void drawBones(GuiGraphics g, InjuryState state, int x, int y, float scale, Bone selected) {
        for (Bone b : Bone.values()) {
            Injury i = state.bone(b);
            if (!b.axial() && state.get(b.region).amputated) continue;
            int color = switch (i.effectiveFracture()) {
                case NONE -> 0xFFE2D9BD;
                case CRACK -> 0xFFB394C7;
                case STABLE -> 0xFFE0C177;
                case DISPLACED -> 0xFFE39437;
                case COMMINUTED -> 0xFFD84545;
            };
            int bx = x + Math.round(b.x * scale), by = y + Math.round(b.y * scale);
            int w = Math.max(2, Math.round(b.width * scale)), h = Math.max(2, Math.round(b.height * scale));
            // Ribs are horizontal bars every 3 unscaled rows, joined by a 1-pixel vertical line
            // down the middle.
            if (b == Bone.LEFT_RIBS || b == Bone.RIGHT_RIBS) {
                for (int row = 0; row < b.height; row += 3) g.fill(bx, by + Math.round(row * scale), bx + w,
                        by + Math.round((row + 1) * scale) + 1, color);
                g.fill(bx + w / 2, by, bx + w / 2 + 1, by + h, color);
            } else if (b.spine()) {
                for (int row = 0; row < b.height; row += 3) g.fill(bx, by + Math.round(row * scale), bx + w,
                        Math.min(by + h, by + Math.round((row + 2) * scale)), color);
            } else if (b.axial() || b.height < 10) {
                g.fill(bx, by, bx + w, by + h, color);
                g.renderOutline(bx, by, w, h, 0xFFAA9D81);
            } else {
                g.fill(bx, by, bx + w, by + 2, color);
                g.fill(bx, by + h - 2, bx + w, by + h, color);
                if (b == Bone.LEFT_FOREARM || b == Bone.RIGHT_FOREARM || b == Bone.LEFT_LOWER_LEG
                        || b == Bone.RIGHT_LOWER_LEG) {
                    g.fill(bx, by + 2, bx + 1, by + h - 2, color);
                    g.fill(bx + w - 2, by + 2, bx + w - 1, by + h - 2, color);
                } else g.fill(bx + w / 2 - 1, by + 2, bx + w / 2 + 1, by + h - 2, color);
            }
            // These dark fills share the RGB of the HUD panel background, cutting openings into
            // the pelvis and the skull.
            if (b == Bone.PELVIC_RING) {
                g.fill(bx + 3, by + 2, bx + 8, by + h - 2, 0xFF18252D);
                g.fill(bx + w - 8, by + 2, bx + w - 3, by + h - 2, 0xFF18252D);
            }
            if (b == Bone.SKULL) {
                g.fill(bx + 2, by + 6, bx + 6, by + 10, 0xFF18252D);
                g.fill(bx + w - 6, by + 6, bx + w - 2, by + 10, 0xFF18252D);
            }
            // A raw fracture above 0.02 adds a dark line across the middle, independent of the
            // colour chosen from effectiveFracture.
            if (i.fracture > .02F) {
                g.fill(bx, by + h / 2, bx + w, by + h / 2 + 1, 0xFF512E30);
            }
            // The selection outline sits 1 pixel outside the bone box.
            if (b == selected) g.renderOutline(bx - 1, by - 1, w + 2, h + 2, 0xFFF7EBD9);
        }
    }

    public static void drawMuscles(GuiGraphics g, InjuryState state, int x, int y, float scale, Region selected) {
        drawTissues(g, state, x, y, scale, selected, false);
    }

    /**
     * Draws tissues in nerve colours, then overlays each spine bone as a strip at least 2 pixels
     * wide, shifted one unit right, with a dark notch at its midpoint when the nerve is severed.
     */
    public static void drawNerves(GuiGraphics g, InjuryState state, int x, int y, float scale, Region selected) {
        drawTissues(g, state, x, y, scale, selected, true);
        for (Bone b : Bone.values()) {
            if (!b.spine()) continue;
            Injury i = state.bone(b);
            int bx = x + Math.round((b.x + 1) * scale), by = y + Math.round(b.y * scale), h = Math.round(b.height * scale);
            g.fill(bx, by, bx + Math.max(2, Math.round(scale * 2)), by + h, i.nerveColor());
            if (i.nerveSevered) g.fill(bx - 1, by + h / 2, bx + 3, by + h / 2 + 2, 0xFF101820);
        }
    }

    /**
     * Muscle mode (nerves false) draws regions with contour lines; nerve mode omits contours and
     * adds a pale centre line on each region that is not amputated.
     */
    private static void drawTissues(GuiGraphics g, InjuryState state, int x, int y, float scale, Region selected,
                                     boolean nerves) {
        for (Region r : Region.values()) {
            int bx = x + Math.round(r.x * scale), by = y + Math.round(r.y * scale);
            int w = Math.round(r.width * scale), h = Math.round(r.height * scale);
            drawRegion(g, r, x, y, scale, nerves ? state.get(r).nerveColor() : state.get(r).muscleColor(), !nerves);
            if (nerves && !state.get(r).amputated) {
                g.fill(bx + w / 2, by + 1, bx + w / 2 + 1, by + h - 1, 0xFFE6D5A4);
            }
            if (r == selected) MedicalArtwork.outline(g::fill, r, x, y, scale, MedicalArtwork.ACCENT);
        }
    }

    /**
     * Regions are filled one unscaled row at a time, narrowed by BodyDiagram's inset. Rows that
     * round to zero width or height are skipped, which happens when scale is below 1. Example: at
     * 0.75 a row spanning y 0.75 to 1.5 rounds to 1 and 2 and is drawn, while one spanning 1.5 to
     * 2.25 rounds to 2 and 2 and is skipped.
     */
    private static void drawRegion(GuiGraphics g, Region r, int x, int y, float scale, int color, boolean contour) {
        for (int row = 0; row < r.height; row++) {
            int in = BodyDiagram.inset(r, row);
            int x0 = x + Math.round((r.x + in) * scale);
            int x1 = x + Math.round((r.x + r.width - in) * scale);
            int y0 = y + Math.round((r.y + row) * scale);
            int y1 = y + Math.round((r.y + row + 1) * scale);
            if (y1 <= y0 || x1 <= x0) continue;
            // The first and last rows are darkened 30% toward INK; the left pixel of each row is
            // lightened and the right pixel darkened to give edge shading.
            g.fill(x0, y0, x1, y1, row == 0 || row == r.height - 1 ? MedicalArtwork.mix(color, MedicalArtwork.INK, .3F) : color);
            g.fill(x0, y0, Math.min(x1, x0 + 1), y1, MedicalArtwork.mix(color, 0xFFE8EEE9, .17F));
            g.fill(Math.max(x0, x1 - 1), y0, x1, y1, MedicalArtwork.mix(color, MedicalArtwork.INK, .23F));
            // The contour marks skip the two rows at each end: a centre line on every row and a
            // faint cross line on every third row.
            if (contour && row > 1 && row < r.height - 2) {
                int center = x + Math.round((r.x + r.width * .5F) * scale);
                g.fill(center, y0, center + Math.max(1, Math.round(scale)), y1, 0xFF65474A);
                if (row % 3 == 0) g.fill(x0 + 1, y0, x1 - 1, y0 + 1, 0x8870494C);
            }
        }
        // Eye marks are drawn on the head only in nerve mode, at fixed unscaled x positions 30–33
        // and 39–42.
        if (r == Region.HEAD && !contour) {
            int ey = y + Math.round((r.y + 8) * scale);
            g.fill(x + Math.round(30 * scale), ey, x + Math.round(33 * scale), ey + Math.max(1, Math.round(scale)), 0xFF263A43);
            g.fill(x + Math.round(39 * scale), ey, x + Math.round(42 * scale), ey + Math.max(1, Math.round(scale)), 0xFF263A43);
        }
    }

    /**
     * Passing no group falls back to showing only injured organs.
     */
    public static void drawOrgans(GuiGraphics g, InjuryState state, int x, int y, float scale, Organ selected) {
        drawOrgans(g, state, x, y, scale, selected, null);
    }

    public static void drawOrgans(GuiGraphics g, InjuryState state, int x, int y, float scale, Organ selected,
                                   Organ.Group group) {
        for (Organ o : Organ.values()) {
            // With a group, every organ in it is drawn whatever its severity; without one, only
            // organs with severity of at least 0.01 are drawn.
            if (group != null && !group.includes(o) || group == null && state.organSeverity(o) < .01F) continue;
            int bx = x + Math.round(o.x * scale), by = y + Math.round(o.y * scale);
            int w = Math.max(2, Math.round(o.width * scale)), h = Math.max(2, Math.round(o.height * scale));
            // Organs use the same row-by-row inset and edge shading as drawRegion, with the shape
            // taken from OrganShape and slightly stronger shading factors.
            for (int row = 0; row < o.height; row++) {
                int in = OrganShape.inset(o, row);
                int x0 = x + Math.round((o.x + in) * scale);
                int x1 = x + Math.round((o.x + o.width - in) * scale);
                int y0 = y + Math.round((o.y + row) * scale);
                int y1 = y + Math.round((o.y + row + 1) * scale);
                if (y1 <= y0 || x1 <= x0) continue;
                int color = state.organColor(o);
                g.fill(x0, y0, x1, y1, color);
                g.fill(x0, y0, Math.min(x1, x0 + 1), y1,
                        MedicalArtwork.mix(color, 0xFFE8EEE9, .2F));
                g.fill(Math.max(x0, x1 - 1), y0, x1, y1,
                        MedicalArtwork.mix(color, MedicalArtwork.INK, .24F));
            }
            // The heart gets a 1-pixel dark notch at the top centre of its box.
            if (o == Organ.HEART) g.fill(bx + w / 2, by, bx + w / 2 + 1, by + 1, 0xFF18252D);
            if (o == selected) g.renderOutline(bx - 1, by - 1, w + 2, h + 2, 0xFFF7EBD9);
        }
    }

    /**
     * Screen effects are drawn only in first-person view with no screen open, and never while
     * fainted.
     */
    private static void vision(GuiGraphics g, InjuryState s, float partial) {
        Minecraft m = Minecraft.getInstance();
        if (m.screen != null || m.options.getCameraType() != CameraType.FIRST_PERSON) return;
        if (s.fainted()) return;
        ScreenEffects.render(g, s, partial);
    }
}
