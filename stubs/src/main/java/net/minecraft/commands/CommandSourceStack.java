// Stand-in for Minecraft's CommandSourceStack (not served): who runs a command, with what rights, and where feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.PermissionSetSupplier;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements PermissionSetSupplier {
    private final CommandSource source;
    private final PermissionSet permissions;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, PermissionSet permissions, String textName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.permissions = permissions;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    @Override
    public PermissionSet permissions() {
        return permissions;
    }

    public String getTextName() {
        return textName;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public Component getDisplayName() {
        return entity != null ? entity.getDisplayName() : Component.literal(textName);
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        // Minecraft throws its translatable not-a-player error here; this throws a fixed English
        // message.
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public void sendSystemMessage(Component message) {
        source.sendSystemMessage(message);
    }

    /** allowLogging would also tell other operators; the stand-in tells the sender only. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (source.acceptsSuccess()) source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        // Minecraft also colours the failure red and skips silent sources; here it goes out plain.
        if (source.acceptsFailure()) source.sendSystemMessage(message);
    }
}
