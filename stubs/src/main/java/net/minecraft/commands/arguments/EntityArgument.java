// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

/** One player, given by name or by the selectors @s (the source) and @p (the nearest player). */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {}

    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        if (text.equals("@s") || text.equals("@p")) return new EntitySelector(text);
        // Any other @ selector, such as @a or @r, is refused here, whereas the game accepts it
        // along with bracketed arguments.
        if (text.isEmpty() || text.startsWith("@")) {
            reader.setCursor(start);
            throw CommandSyntaxException.at("Expected a player name, @s or @p", reader);
        }
        return new EntitySelector(text);
    }
}
