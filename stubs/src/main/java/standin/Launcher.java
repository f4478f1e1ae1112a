// Host stand-in: the game's launcher. Starts the mods on the class path in single player, joins one player, ticks 20
// times a second and reads the player's input from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;

public final class Launcher {
    private Launcher() {
    }

    /**
     * Arguments: --mod ID (another mod loaded, e.g. tacz; repeated or "tacz,taczexpert" for several), --dir PATH (game folder, default "run").
     * Input lines: "/command", "wait N" (N ticks), "use" (press use with the held item and keep holding; "use N": hold it N ticks, then let go;
     * "use X Y Z": use it on that block), "interact NAME" (a player, or the nearest entity of a mod's type of that name, e.g. wheelchair),
     * "attack NAME", "break X Y Z", "jump", "sleep", "dimension ID" (e.g. minecraft:the_end), "tooltip" (the held item's),
     * "key NAME" (press a key mapping, the mod's or a movement key such as key.forward), "hold NAME N", "click X Y", "press X Y" / "release X Y"
     * (hold the left button on the open screen), "drag X Y" (move there with it held), "scroll X Y AMOUNT" (the wheel),
     * "look NAME" (aim at that player; "look" alone at nothing), "join NAME", "respawn" (after death),
     * "screenshot FILE" (the latest frame; one is drawn every tick and after each input), "quit" (the players leave, saved),
     * "tp NAME X Y Z [YAW PITCH]" (put a player there, facing so), "gun ID" (hold that gun of the TACZ stand-in's pack, loaded);
     * "give ITEM [N]" (into the main hand), "sneak" (start or stop sneaking), "move DX DY DZ" (move by that much in one tick, landing on what stops it); with the physics mods:
     * "ragdoll [VX VY VZ]" (fall into a ragdoll, thrown at that many blocks a second), "body NAME [PART]" (right-click that part of NAME's
     * ragdoll, default torso), "ship" (sail on a moving deck with the players near; again to step off). The players stand on a stone floor.
     */
    public static void main(String[] args) throws Exception {
        List<String> mods = new ArrayList<>();
        Path dir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--mod")) for (String id : args[i + 1].split(",")) if (!id.equals("none")) mods.add(id);
            if (args[i].equals("--dir")) dir = Path.of(args[i + 1]);
        }
        Host host = Host.start(dir, mods);
        Map<String, ServerPlayer> players = new HashMap<>();
        for (net.minecraft.core.BlockPos floor : net.minecraft.core.BlockPos.betweenClosed(new net.minecraft.core.BlockPos(-32, -1, -32), new net.minecraft.core.BlockPos(32, -1, 32)))
            host.level.setBlock(floor, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        players.put("Player", host.join("Player"));
        Map<String, ServerLevel> levels = new HashMap<>(Map.of("minecraft:overworld", host.level));
        Object lock = new Object();
        long[] ticks = {0};
        Thread ticker = new Thread(() -> {
            while (true) {
                synchronized (lock) {
                    host.tick();
                    ticks[0]++;
                    lock.notifyAll();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Server thread");
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            String[] word = line.split(" ");
            synchronized (lock) {
                if (word[0].equals("wait")) {
                    for (long until = ticks[0] + Integer.parseInt(word[1]); ticks[0] < until; ) lock.wait();
                    continue;
                }
                try {
                    act(host, players, levels, players.get("Player"), line, word);
                    // the game draws its next frame as soon as it has handled the input, between ticks as well
                    host.minecraft.getMainRenderTarget().clear(false);
                    host.renderFrame();
                } catch (RuntimeException e) {
                    System.out.println("[input] " + line + " failed: " + e);
                }
            }
        }
        synchronized (lock) {
            for (ServerPlayer player : List.copyOf(host.server.getPlayerList().getPlayers())) host.leave(player);
        }
        ticker.interrupt();
        System.exit(0);
    }

    private static net.minecraft.world.phys.Vec3 vector(String[] word) {
        return new net.minecraft.world.phys.Vec3(Double.parseDouble(word[1]), Double.parseDouble(word[2]), Double.parseDouble(word[3]));
    }

    private static BlockPos block(String[] word) {
        return new BlockPos(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]));
    }

    /** That player, or else the nearest entity of a mod's type by that name (e.g. wheelchair). */
    private static Entity entity(Map<String, ServerPlayer> players, ServerPlayer player, String name) {
        if (players.containsKey(name)) return players.get(name);
        return player.serverLevel().tickingEntities().stream().filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().equals(name))
                .min(java.util.Comparator.comparingDouble(player::distanceToSqr)).orElseThrow(() -> new IllegalArgumentException("no " + name + " here"));
    }

    private static void act(Host host, Map<String, ServerPlayer> players, Map<String, ServerLevel> levels, ServerPlayer player, String line, String[] word) throws Exception {
        switch (word[0]) {
            case "join" -> players.put(word[1], host.join(word[1]));
            case "use" -> {
                if (word.length > 3) {
                    host.useItemOn(player, InteractionHand.MAIN_HAND, block(word), Direction.UP);
                    return;
                }
                host.pressUse(InteractionHand.MAIN_HAND);
                if (word.length > 1) {
                    for (int i = 0; i < Integer.parseInt(word[1]) && player.isUsingItem(); i++) host.tick();
                    if (player.isUsingItem()) host.releaseUse(player);
                }
            }
            case "interact" -> host.interact(player, entity(players, player, word[1]), InteractionHand.MAIN_HAND);
            case "attack" -> {
                Entity target = entity(players, player, word[1]);
                int cooldown = target.invulnerableTime;
                player.attack(target);
                // the game shows a living target flinch when the hit lands
                if (target instanceof LivingEntity) System.out.println("[attack] " + word[1] + (target.invulnerableTime > cooldown ? " hurt" : " not hurt"));
            }
            case "break" -> System.out.println("[break] " + (host.breakBlock(player, block(word)) ? "broken" : "not broken"));
            case "jump" -> {
                player.jumpFromGround();
                System.out.println("[jump] lift " + player.getDeltaMovement().y);
                player.setDeltaMovement(Vec3.ZERO);
            }
            case "sleep" -> player.startSleeping(player.blockPosition());
            case "dimension" -> {
                // leaving the End, the game brings the player back to the overworld with everything kept
                if (player.level() == levels.get("minecraft:the_end")) players.put("Player", host.respawn(player, true));
                else host.changeDimension(player, levels.computeIfAbsent(word[1], id -> new ServerLevel(host.server, host.registryAccess)));
            }
            case "tooltip" -> host.minecraft.player.getMainHandItem().getTooltipLines(new Item.TooltipContext() {
            }, host.minecraft.player, new TooltipFlag() {
            }).forEach(text -> System.out.println("[tooltip] " + text.getString()));
            case "key", "hold" -> {
                net.minecraft.client.Options options = host.minecraft.options;
                KeyMapping key = java.util.stream.Stream.concat(host.keyMappings.stream(), java.util.stream.Stream.of(options.keyUp, options.keyLeft, options.keyDown, options.keyRight))
                        .filter(k -> k.getName().equals(word[1])).findFirst().orElseThrow();
                key.setDown(true);
                host.tick(word.length > 2 ? Integer.parseInt(word[2]) : 1);
                key.setDown(false);
            }
            case "click" -> {
                host.click(Double.parseDouble(word[1]), Double.parseDouble(word[2]));
            }
            case "press" -> host.press(Double.parseDouble(word[1]), Double.parseDouble(word[2]));
            case "release" -> host.release(Double.parseDouble(word[1]), Double.parseDouble(word[2]));
            case "drag" -> host.drag(Double.parseDouble(word[1]), Double.parseDouble(word[2]));
            case "scroll" -> host.scroll(Double.parseDouble(word[1]), Double.parseDouble(word[2]), Double.parseDouble(word[3]));
            case "respawn" -> {
                if (!player.isAlive()) players.put("Player", host.respawn(player, false));
            }
            case "look" -> host.minecraft.hitResult = word.length < 2 ? null
                    : new net.minecraft.world.phys.EntityHitResult(host.clientLevel.getEntity(players.get(word[1]).getId()));
            case "tp" -> {
                ServerPlayer who = players.get(word[1]);
                who.teleportTo(Double.parseDouble(word[2]), Double.parseDouble(word[3]), Double.parseDouble(word[4]));
                if (word.length > 6) {
                    who.setYRot(who.yBodyRot = Float.parseFloat(word[5]));
                    who.setXRot(Float.parseFloat(word[6]));
                }
            }
            case "gun" -> player.setItemInHand(InteractionHand.MAIN_HAND, Tacz.gun(net.minecraft.resources.ResourceLocation.parse(word[1])));
            case "give" -> {
                player.setItemInHand(InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(
                        net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(word[1])),
                        word.length > 2 ? Integer.parseInt(word[2]) : 1));
                // the server sends the changed slot to the client at once
                host.syncInventory();
            }
            case "sneak" -> player.setShiftKeyDown(!player.isShiftKeyDown());
            case "move" -> {
                net.minecraft.world.phys.Vec3 step = vector(word);
                player.setDeltaMovement(step);
                player.move(net.minecraft.world.entity.MoverType.SELF, step);
                player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            }
            case "ragdoll", "body", "ship" -> {
                String mod = word[0].equals("ship") ? "sable" : "sable_player_ragdoll";
                if (!net.neoforged.fml.ModList.get().isLoaded(mod)) throw new IllegalStateException("start with --mod " + mod);
                if (word[0].equals("ship")) SableMod.board(player);
                else if (word[0].equals("body")) host.useItemOn(player, InteractionHand.MAIN_HAND,
                        RagdollMod.partBlock(players.get(word[1]), word.length > 2 ? word[2] : "torso"), net.minecraft.core.Direction.UP);
                else dev.leo.sableplayerragdoll.api.RagdollAPI.launch(player, word.length > 3 ? vector(word) : net.minecraft.world.phys.Vec3.ZERO);
            }
            case "screenshot" -> {
                ImageIO.write(host.minecraft.getMainRenderTarget().image(), "png", new File(word[1]));
                System.out.println("[screenshot] " + word[1]);
            }
            default -> {
                if (line.startsWith("/")) host.command(player, line);
                else System.out.println("[input] unknown: " + line);
            }
        }
    }
}
