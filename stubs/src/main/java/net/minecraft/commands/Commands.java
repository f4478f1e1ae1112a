// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** The server's command dispatcher, with the game's own /weather and /setblock; the host fills it through RegisterCommandsEvent. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(literal("weather").requires(s -> s.hasPermission(2))
                .then(literal("clear").executes(c -> weather(c.getSource(), false)))
                .then(literal("rain").executes(c -> weather(c.getSource(), true))));
        // Plain numbers only in this stub; the game's block position argument also takes relative
        // ~ and local ^ coordinates.
        FloatArgumentType coordinate = FloatArgumentType.floatArg(-30_000_000, 30_000_000);
        dispatcher.register(literal("setblock").requires(s -> s.hasPermission(2)).then(argument("x", coordinate).then(argument("y", coordinate)
                .then(argument("z", coordinate).then(argument("block", StringArgumentType.word()).executes(c -> {
                    BlockPos pos = BlockPos.containing(FloatArgumentType.getFloat(c, "x"), FloatArgumentType.getFloat(c, "y"), FloatArgumentType.getFloat(c, "z"));
                    // Only a block id is read here, while the game's block state argument also
                    // accepts property lists and tag data.
                    ResourceLocation block = ResourceLocation.parse(StringArgumentType.getString(c, "block"));
                    if (!BuiltInRegistries.BLOCK.containsKey(block)) throw new CommandSyntaxException(Component.literal("Unknown block type '" + block + "'"));
                    c.getSource().getLevel().setBlock(pos, BuiltInRegistries.BLOCK.get(block).defaultBlockState(), 2);
                    c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
                    return 1;
                }))))));
    }

    private static int weather(CommandSourceStack source, boolean rain) {
        // Durations are always zero here and there is no thunder option, whereas the game uses
        // random or given durations.
        source.getLevel().setWeatherParameters(0, 0, rain, false);
        source.sendSuccess(() -> Component.literal(rain ? "Set the weather to rain" : "Set the weather to clear"), true);
        return 1;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line (a leading slash is dropped); errors go back to the source as failure text. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("Command '{}' failed", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }
}
