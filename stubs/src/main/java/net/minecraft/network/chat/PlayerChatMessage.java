// Stand-in for Minecraft's PlayerChatMessage (not served): what a player said, with its decorated form.
package net.minecraft.network.chat;

import java.util.UUID;

public record PlayerChatMessage(UUID sender, String signedContent, Component unsignedContent) {
	public static PlayerChatMessage system(String content) { return new PlayerChatMessage(new UUID(0L, 0L), content, null); }

	public static PlayerChatMessage unsigned(UUID sender, String content) { return new PlayerChatMessage(sender, content, null); }

	public PlayerChatMessage withUnsignedContent(Component content) { return new PlayerChatMessage(sender, signedContent, content); }

	/** The message as shown: its decoration if the server set one, else the plain text. */
	public Component decoratedContent() { return unsignedContent != null ? unsignedContent : Component.literal(signedContent); }
}
