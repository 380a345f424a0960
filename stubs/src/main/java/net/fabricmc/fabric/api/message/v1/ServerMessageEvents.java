// Stand-in for Fabric API's ServerMessageEvents (not served): chat from players, before and after the broadcast.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

public final class ServerMessageEvents {
	private ServerMessageEvents() {
	}

	/** Stops at the first listener that returns false; then the message is not broadcast. */
	public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = EventFactory.createArrayBacked(AllowChatMessage.class, ls -> (message, sender, params) -> {
		for (AllowChatMessage l : ls) if (!l.allowChatMessage(message, sender, params)) return false;
		return true;
	});
	public static final Event<ChatMessage> CHAT_MESSAGE = EventFactory.createArrayBacked(ChatMessage.class, ls -> (message, sender, params) -> {
		for (ChatMessage l : ls) l.onChatMessage(message, sender, params);
	});

	@FunctionalInterface
	public interface AllowChatMessage {
		boolean allowChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
	}

	@FunctionalInterface
	public interface ChatMessage {
		void onChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
	}
}
