// Stand-in for Minecraft's ChatType (not served): a chat type's chat and narration decorations, and the sender binding the game makes.
package net.minecraft.network.chat;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public record ChatType(ChatTypeDecoration chat, ChatTypeDecoration narration) {
	public static final ResourceKey<ChatType> CHAT = ResourceKey.create(net.minecraft.core.registries.Registries.CHAT_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace("chat"));

	public static Bound bind(ResourceKey<ChatType> type, Entity entity) {
		return bind(type, entity.level().registryAccess(), entity.getDisplayName());
	}

	public static Bound bind(ResourceKey<ChatType> type, CommandSourceStack source) {
		return bind(type, source.registryAccess(), source.getDisplayName());
	}

	/**
	 * The registries argument is ignored and the key stays unresolved, so an unknown key passes
	 * here; the game looks it up in the registry and throws.
	 */
	public static Bound bind(ResourceKey<ChatType> type, RegistryAccess registries, Component name) {
		return new Bound(type, name);
	}

	public record Bound(ResourceKey<ChatType> chatType, Component name) {
	}
}
