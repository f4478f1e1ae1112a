// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** A parsed player reference: "@s", "@p" or a player name; resolved against the source when the command runs. */
public class EntitySelector {
    private final String text;

    public EntitySelector(String text) { this.text = text; }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer found = null;
        if (text.equals("@s")) {
            if (source.getEntity() instanceof ServerPlayer self) found = self;
        } else if (text.equals("@p")) {
            for (ServerPlayer p : source.getLevel().players())
                if (source.getEntity() == null || found == null
                        || p.distanceToSqr(source.getEntity()) < found.distanceToSqr(source.getEntity())) found = p;
        } else {
            for (ServerPlayer p : source.getLevel().players())
                if (p.getGameProfile().getName().equalsIgnoreCase(text)) found = p;
        }
        if (found == null) throw new CommandSyntaxException(Component.literal("No player was found"));
        return found;
    }
}
