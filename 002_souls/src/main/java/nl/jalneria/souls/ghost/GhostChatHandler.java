package nl.jalneria.souls.ghost;

import java.util.function.UnaryOperator;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulState;
import nl.jalneria.souls.soul.SoulType;

/**
 * Routes eliminated (ghost) players' chat messages to the other eliminated players only
 * instead of broadcasting them to everyone, as a [Ghost] line with the sender's name
 * colored by their soul.
 */
public final class GhostChatHandler {
	private GhostChatHandler() {}

	public static void init() {
		ServerMessageEvents.ALLOW_CHAT_MESSAGE.register(GhostChatHandler::onChatMessage);
	}

	/**
	 * Returning {@code false} cancels normal chat broadcasting - happens whenever the
	 * sender is eliminated.
	 */
	private static boolean onChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params) {
		// Without a server, or when the sender is not eliminated, chat is broadcast normally.
		MinecraftServer server = sender.level().getServer();
		if (server == null || !LivesManager.isEliminated(server, sender.getUUID())) {
			return true;
		}

		PlayerSoulData data = SoulState.get(server).get(sender.getUUID());
		// With no soul data the name keeps the default style.
		SoulType soul = data != null ? data.soul() : null;
		Component senderName = Component.literal(sender.getGameProfile().name()).withStyle((UnaryOperator<Style>) style ->
			soul != null ? style.withColor(TextColor.fromRgb(soul.rgb())) : style);
		Component line = Component.literal("[Ghost] ").withStyle(ChatFormatting.DARK_GRAY)
			.append(senderName)
			.append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
			.append(message.decoratedContent());

		// The sender is eliminated too, so they also receive their own line. It is sent as a
		// system message to each eliminated player online.
		for (ServerPlayer other : server.getPlayerList().getPlayers()) {
			if (LivesManager.isEliminated(server, other.getUUID())) {
				other.sendSystemMessage(line);
			}
		}
		return false;
	}
}
