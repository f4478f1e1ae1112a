// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: the feedback target, the level, the permission level and the entity (may be null). */
public class CommandSourceStack {
    private final CommandSource source;
    private final ServerLevel level;
    private final int permission;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, ServerLevel level, int permission, Entity entity) {
        this.source = source;
        this.level = level;
        this.permission = permission;
        this.entity = entity;
    }

    public boolean hasPermission(int level) { return permission >= level; }

    public CommandSourceStack withPermission(int level) {
        return level == permission ? this : new CommandSourceStack(source, this.level, level, entity);
    }

    public ServerLevel getLevel() { return level; }

    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException(Component.literal("A player is required to run this command here"));
    }

    /**
     * Here informAdmins is ignored and the message always goes to the source; the game also relays
     * it to operators and checks the feedback gamerule.
     */
    public void sendSuccess(Supplier<Component> message, boolean informAdmins) {
        source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(message);
    }
}
