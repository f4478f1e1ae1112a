/*
 * Builds an operator-only "/injuries" Brigadier command tree for inspecting and forcing
 * injury-model states on a player, either the command sender or an optional target player. The
 * mutating branches resolve a typed key through an enum's fromKey or valueOf lookup, throw INVALID
 * when it does not resolve, and change the player's attached InjuryState. They then pass through
 * changed, which bumps the damage revision, cancels treatment, recomputes attributes, syncs to the
 * client and reports. The version, diagnostics, report, list, help and effects branches only read
 * data or send messages, and they never call changed.
 */
package dev.belravia;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import dev.belravia.compat.CompatibilityDiagnostics;
import dev.belravia.compat.FunctionalActions;
import dev.belravia.core.Bone;
import dev.belravia.core.FractureType;
import dev.belravia.core.GasProfile;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryJournal;
import dev.belravia.core.InjuryState;
import dev.belravia.core.InjuryTesting;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import ichttt.mods.firstaid.common.damagesystem.PlayerDamageModel;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.fml.ModList;

public final class InjuryTestCommands {
    /**
     * Shared by the organ, tissue, limb, gas and effects handlers; create() yields a
     * CommandSyntaxException, so Brigadier reports the message as a command failure rather than a
     * crash.
     */
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(
            Component.literal("Unknown organ, region, tissue or gas profile. Use Tab for supported names."));

    /**
     * Called once with the server dispatcher; the permission check on the root hides and blocks
     * every child node for sources below level 2.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var root = Commands.literal("injuries").requires(s -> s.hasPermission(2));

        root.then(Commands.literal("version").executes(c -> {
            // orElseThrow throws NoSuchElementException if no mod container is registered under
            // that id.
            String version = ModList.get().getModContainerById("model_injuries").orElseThrow()
                    .getModInfo().getVersion().toString();
            c.getSource().sendSuccess(() -> Component.literal("Model Injuries " + version
                    + "; schema 27; protocol 30. All clients and host/server need this release."), false);
            return 1;
        }));
        root.then(Commands.literal("diagnostics").executes(c -> {
            // getPlayerOrException makes this fail when run from the console or a command block,
            // since the report needs a player.
            for (String line : CompatibilityDiagnostics.report(c.getSource().getPlayerOrException()))
                c.getSource().sendSuccess(() -> Component.literal(line), false);
            return 1;
        }));

        root.then(Commands.literal("report").executes(c -> {
            ServerPlayer p = c.getSource().getPlayerOrException();
            InjuryJournal journal = p.getData(InjuryData.STATE).journal;
            // With an empty journal only this notice is sent, because the loop below then runs
            // zero times.
            if (journal.entries().isEmpty()) c.getSource().sendSuccess(() -> Component.literal("No recorded impacts yet."), false);
            for (InjuryJournal.Entry entry : journal.entries())
                c.getSource().sendSuccess(() -> Component.literal(entry.source() + "\n" + entry.summary()), false);
            return 1;
        }));

        // The two passes build "destroy" (disable true) and "restore" (disable false) with the
        // same shape; each lambda captures its own pass's disable value.
        for (boolean disable : new boolean[]{true, false}) {
            var action = Commands.literal(disable ? "destroy" : "restore");
            action.then(Commands.literal("organ")
                    .then(Commands.argument("part", StringArgumentType.word()).suggests((c, b) -> {
                        for (Organ o : Organ.values()) b.suggest(o.key());
                        return b.buildFuture();
                    }).executes(c -> organ(c, c.getSource().getPlayerOrException(), disable))
                      .then(Commands.argument("player", EntityArgument.player())
                              .executes(c -> organ(c, EntityArgument.getPlayer(c, "player"), disable)))));
            // One literal per Tissue constant, lowercased with Locale.ROOT so the command name
            // does not depend on the server's default locale.
            for (InjuryTesting.Tissue tissue : InjuryTesting.Tissue.values()) {
                action.then(Commands.literal(tissue.name().toLowerCase(Locale.ROOT))
                        .then(Commands.argument("part", StringArgumentType.word()).suggests((c, b) -> {
                            // Bone gets only regions that canSplint; every other tissue gets all
                            // regions. Bone then also gets every Bone key, and nerve gets only
                            // spine Bone keys, matching the bone and spine paths in tissue().
                            for (Region r : Region.values())
                                if (tissue != InjuryTesting.Tissue.BONE || r.canSplint()) b.suggest(r.key());
                            if (tissue == InjuryTesting.Tissue.BONE || tissue == InjuryTesting.Tissue.NERVE)
                                for (Bone site : Bone.values())
                                    if (tissue == InjuryTesting.Tissue.BONE || site.spine()) b.suggest(site.key());
                            return b.buildFuture();
                        }).executes(c -> tissue(c, c.getSource().getPlayerOrException(), tissue, disable))
                          .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> tissue(c, EntityArgument.getPlayer(c, "player"), tissue, disable)))));
            }
            for (String name : List.of("food", "blood", "oxygen")) {
                // Destroy passes 0; restore passes 20 for food and 100 for blood and oxygen.
                // resource() later scales oxygen, so restore oxygen becomes a reserve of 1.0.
                float value = disable ? 0f : name.equals("food") ? 20 : 100;
                action.then(Commands.literal(name)
                        .executes(c -> resource(c, c.getSource().getPlayerOrException(), name, value))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> resource(c, EntityArgument.getPlayer(c, "player"), name, value))));
            }
            // "all" exists only under restore; restoreAll has no destroy counterpart.
            if (!disable) action.then(Commands.literal("all")
                    .executes(c -> restoreAll(c, c.getSource().getPlayerOrException()))
                    .then(Commands.argument("player", EntityArgument.player())
                            .executes(c -> restoreAll(c, EntityArgument.getPlayer(c, "player")))));
            root.then(action);
        }

        // The two passes build "amputate" (remove true) and "reattach" (remove false), both backed
        // by limb().
        for (boolean remove : new boolean[]{true, false}) {
            var branch = Commands.literal(remove ? "amputate" : "reattach");
            branch.then(Commands.argument("part", StringArgumentType.word()).suggests((c, b) -> {
                        // Only splintable regions are offered, though limb() accepts any key that
                        // amputate or restoreLimb accepts.
                        for (Region r : Region.values()) if (r.canSplint()) b.suggest(r.key());
                        return b.buildFuture();
                    }).executes(c -> limb(c, c.getSource().getPlayerOrException(), remove))
                    .then(Commands.argument("player", EntityArgument.player())
                            .executes(c -> limb(c, EntityArgument.getPlayer(c, "player"), remove))));
            root.then(branch);
        }

        root.then(Commands.literal("gas")
                .then(Commands.argument("profile", StringArgumentType.word()).suggests((c, b) -> {
                    for (GasProfile p : GasProfile.values()) b.suggest(p.key());
                    return b.buildFuture();
                }).then(Commands.argument("amount", FloatArgumentType.floatArg(0.001f, 0.06f))
                        .executes(c -> gas(c, c.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> gas(c, EntityArgument.getPlayer(c, "player")))))));

        var set = Commands.literal("set");
        for (String name : List.of("food", "blood", "oxygen")) {
            // The upper bound matches the restore values above: 20 for food, 100 for blood and
            // oxygen.
            float max = name.equals("food") ? 20 : 100;
            set.then(Commands.literal(name).then(Commands.argument("amount", FloatArgumentType.floatArg(0, max))
                    .executes(c -> resource(c, c.getSource().getPlayerOrException(), name,
                            FloatArgumentType.getFloat(c, "amount")))
                    .then(Commands.argument("player", EntityArgument.player())
                            .executes(c -> resource(c, EntityArgument.getPlayer(c, "player"), name,
                                    FloatArgumentType.getFloat(c, "amount"))))));
        }
        root.then(set);

        var list = Commands.literal("list");
        for (String category : List.of("organs", "bones", "regions", "tissues"))
            list.then(Commands.literal(category).executes(c -> {
                // The default arm serves "tissues", the only remaining category, and lowercases
                // names the same way the tissue literals do.
                String names = switch (category) {
                    case "organs" -> Arrays.stream(Organ.values()).map(Organ::key)
                            .collect(Collectors.joining(", "));
                    case "bones" -> Arrays.stream(Bone.values()).map(Bone::key)
                            .collect(Collectors.joining(", "));
                    case "regions" -> Arrays.stream(Region.values()).map(Region::key)
                            .collect(Collectors.joining(", "));
                    default -> Arrays.stream(InjuryTesting.Tissue.values())
                            .map(t -> t.name().toLowerCase(Locale.ROOT)).collect(Collectors.joining(", "));
                };
                c.getSource().sendSuccess(() -> Component.literal(category + ": " + names), false);
                return 1;
            }));
        root.then(list);

        root.then(Commands.literal("help").executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal(
                    "/injuries destroy|restore organ|bone|muscle|nerve|skin|fat|tendon|ligament"
                    + "|artery|vein <part> [player]; destroy|restore food|blood|oxygen [player]; "
                    + "set food|blood|oxygen <amount> [player]; restore all [player]; list "
                    + "organs|bones|regions|tissues. Tab completes supported parts. Commands need "
                    + "cheats/operator. Destroying vital organs or setting blood/oxygen to zero can "
                    + "kill the test player."), false);
            return 1;
        }));

        root.then(Commands.literal("effects")
                .then(Commands.argument("kind", StringArgumentType.word()).suggests((c, x) -> {
                    for (InjuryState.Kind kind : InjuryState.Kind.values())
                        x.suggest(kind.name().toLowerCase(Locale.ROOT));
                    return x.buildFuture();
                }).executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    // The preview is refused with result 0 in creative or spectator mode.
                    if (p.isCreative() || p.isSpectator()) {
                        c.getSource().sendFailure(Component.literal(
                                "Switch to Survival and first person to preview injury effects."));
                        return 0;
                    }
                    InjuryState.Kind kind;
                    try {
                        // The word is uppercased to match enum constant names; an unknown name
                        // makes valueOf throw IllegalArgumentException, which is turned into
                        // INVALID.
                        kind = InjuryState.Kind.valueOf(StringArgumentType.getString(c, "kind")
                                .toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException ex) {
                        throw INVALID.create();
                    }
                    // Sends only a network impact of kind with magnitude 16 on the chest region.
                    // It does not go through changed, so no revision bump or state sync happens
                    // here.
                    InjuryNetwork.impact(p, kind, 16, Region.CHEST.ordinal(), false);
                    c.getSource().sendSuccess(() -> Component.literal("Preview sent. Use first person "
                            + "with screenEffects=true and intensity above zero. Reduced motion "
                            + "suppresses the light flash. No injury was applied."), false);
                    return 1;
                })));
        dispatcher.register(root);
    }

    /**
     * Food is cast to int, which truncates (12.7 becomes 12). Saturation and exhaustion are
     * zeroed, and the value is mirrored into state.needs with the starvation timer cleared. Blood
     * is stored as given. Oxygen is divided by 100, so 50 becomes a reserve of 0.5.
     */
    private static int resource(CommandContext<CommandSourceStack> c, ServerPlayer p, String name, float value) {
        InjuryState state = p.getData(InjuryData.STATE);
        switch (name) {
            case "food" -> {
                p.getFoodData().setFoodLevel((int) value); p.getFoodData().setSaturation(0); p.getFoodData().setExhaustion(0);
                state.needs.food = (int) value; state.needs.starvingSeconds = 0;
            }
            case "blood" -> state.blood = value;
            case "oxygen" -> state.oxygenReserve = value / 100f;
        }
        return changed(c, p, name + " set to " + value);
    }

    private static int restoreAll(CommandContext<CommandSourceStack> c, ServerPlayer p) {
        // Ongoing rescue, hand, team-care and diagram-care sessions and any item use are ended
        // before the state is cleared.
        RescueSessions.release(p); FunctionalActions.restoreHand(p); TeamCare.cancel(p);
        DiagramCare.cancel(p); p.stopUsingItem(); p.getData(InjuryData.STATE).clear();
        // If the state records that it owns a forced pose, the pose is removed and the flag
        // dropped so the player is not left stuck in it.
        if (p.getData(InjuryData.STATE).crawlPoseOwned) {
            p.setForcedPose(null); p.getData(InjuryData.STATE).crawlPoseOwned = false;
        }
        if (InjuryOnlyDamage.enabled()) {
            // Also reset First Aid's own unconscious modifiers and part health
            ResourceLocation legacyId = ResourceLocation.fromNamespaceAndPath("firstaid", "unconscious");
            for (Holder<Attribute> type : List.of(Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH,
                    Attributes.ATTACK_SPEED, Attributes.BLOCK_BREAK_SPEED, Attributes.BLOCK_INTERACTION_RANGE)) {
                AttributeInstance attribute = p.getAttribute(type);
                if (attribute != null) attribute.removeModifier(legacyId);
            }
            // Runs only when First Aid's damage model is a PlayerDamageModel. Each part is healed
            // to its maximum with its healer removed, status effects are cleared, and the model is
            // synced back to the client.
            if (CommonUtils.getDamageModel(p) instanceof PlayerDamageModel model) {
                model.forEach(part -> { part.currentHealth = part.getMaxHealth(); part.activeHealer = null; });
                model.clearStatusEffects(); CommonUtils.syncDamageModel(p);
            }
        }
        // Food is refilled to 20 with saturation 5 after the state clear, unlike resource(), which
        // zeroes saturation.
        p.getFoodData().setFoodLevel(20); p.getFoodData().setSaturation(5); p.getFoodData().setExhaustion(0);
        return changed(c, p, "All Model Injuries findings, food restored");
    }

    private static int organ(CommandContext<CommandSourceStack> c, ServerPlayer p, boolean disable)
            throws CommandSyntaxException {
        // fromKey returns null for an unknown word, which becomes INVALID below.
        Organ organ = Organ.fromKey(StringArgumentType.getString(c, "part"));
        if (organ == null) throw INVALID.create();
        InjuryTesting.organ(p.getData(InjuryData.STATE), organ, disable);
        return changed(c, p, (disable ? "Disabled " : "Restored ") + organ.label);
    }

    /**
     * The order of checks decides how a key is read. With nerve, a spine Bone key edits that
     * bone's nerves; with bone, any Bone key edits its fracture. Anything else falls through to
     * Region lookup. For example, a nerve key naming a non-spine bone is tried as a region and
     * fails if it is not one.
     */
    private static int tissue(CommandContext<CommandSourceStack> c, ServerPlayer p,
                              InjuryTesting.Tissue tissue, boolean disable) throws CommandSyntaxException {
        String key = StringArgumentType.getString(c, "part");
        if (tissue == InjuryTesting.Tissue.NERVE) {
            Bone bone = Bone.fromKey(key);
            if (bone != null && bone.spine()) {
                Injury injury = p.getData(InjuryData.STATE).bone(bone);
                // Destroy sets full nerve damage (1) and marks the nerve severed; restore zeroes
                // both.
                injury.nerveDamage = disable ? 1f : 0f; injury.nerveSevered = disable;
                return changed(c, p, (disable ? "Injured nerves at " : "Restored nerves at ") + bone.label);
            }
        }
        if (tissue == InjuryTesting.Tissue.BONE) {
            Bone bone = Bone.fromKey(key);
            if (bone != null) {
                var i = p.getData(InjuryData.STATE).bone(bone);
                // Destroy sets fracture 3 with a comminuted type; both directions reset
                // splintSeconds so no old splint time carries over.
                i.fracture = disable ? 3f : 0f; i.fractureType = disable ? FractureType.COMMINUTED : FractureType.NONE; i.splintSeconds = 0;
                return changed(c, p, (disable ? "Fractured " : "Restored ") + bone.label);
            }
        }
        Region region = Region.fromKey(key);
        // INVALID covers both an unknown region and InjuryTesting.tissue returning false for a
        // pairing it does not accept.
        if (region == null || !InjuryTesting.tissue(p.getData(InjuryData.STATE), region, tissue, disable)) throw INVALID.create();
        return changed(c, p, (disable ? "Disabled " : "Restored ") + tissue.name().toLowerCase(Locale.ROOT)
                + " in " + region.label);
    }

    private static int limb(CommandContext<CommandSourceStack> c, ServerPlayer p, boolean remove)
            throws CommandSyntaxException {
        Region region = Region.fromKey(StringArgumentType.getString(c, "part"));
        InjuryState state = p.getData(InjuryData.STATE);
        // amputate and restoreLimb report success as a boolean; false becomes INVALID, and the
        // player is then neither synced nor messaged.
        if (region == null || !(remove ? state.amputate(region) : state.restoreLimb(region))) throw INVALID.create();
        return changed(c, p, (remove ? "Amputated " : "Test-restored ") + region.label);
    }

    private static int gas(CommandContext<CommandSourceStack> c, ServerPlayer p) throws CommandSyntaxException {
        GasProfile profile = GasProfile.fromKey(StringArgumentType.getString(c, "profile"));
        if (profile == null) throw INVALID.create();
        p.getData(InjuryData.STATE).gasExposure(profile, FloatArgumentType.getFloat(c, "amount"));
        return changed(c, p, "Applied test " + profile.key() + " exposure");
    }

    /**
     * Common tail of every mutating branch. The revision is incremented before the sync so the
     * client receives the bumped revision, any running treatment is cancelled, and attributes are
     * recomputed from the new state. The reply names the target, for example "Amputated <label>
     * for Steve.". It always returns 1.
     */
    private static int changed(CommandContext<CommandSourceStack> c, ServerPlayer p, String message) {
        InjuryState state = p.getData(InjuryData.STATE);
        state.damageRevision++; InjuryEvents.cancelTreatment(p); InjuryEvents.updateAttributes(p, state);
        InjuryNetwork.sync(p);
        c.getSource().sendSuccess(() -> Component.literal(message + " for " + p.getGameProfile().getName() + "."), false);
        return 1;
    }

    /**
     * Private constructor: the class only exposes static members, so it is never instantiated.
     */
    private InjuryTestCommands() {}
}
