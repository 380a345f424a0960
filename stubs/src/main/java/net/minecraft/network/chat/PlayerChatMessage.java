// Stand-in for Minecraft's PlayerChatMessage (not served): what a player said, with its decorated form.
package net.minecraft.network.chat;

import java.util.UUID;

public record PlayerChatMessage(UUID sender, String signedContent, Component unsignedContent) {

	public static PlayerChatMessage unsigned(UUID sender, String content) { return new PlayerChatMessage(sender, content, null); }


	/** The message as shown: its decoration if the server set one, else the plain text. */
	public Component decoratedContent() { return unsignedContent != null ? unsignedContent : Component.literal(signedContent); }
}
