// Stand-in for Minecraft's ChatTypeDecoration (not served): a translation key filled with the sender's name and the content.
package net.minecraft.network.chat;

public record ChatTypeDecoration(String translationKey) {
	public Component decorate(Component content, ChatType.Bound bound) {
		return Component.translatable(translationKey, bound.name(), content);
	}
}
