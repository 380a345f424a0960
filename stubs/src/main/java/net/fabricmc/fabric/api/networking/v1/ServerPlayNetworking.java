// Stand-in for Fabric API's ServerPlayNetworking (not served): serverbound receivers, and sending to a player (the
// payload crosses its codec; the single-player host's client hands it to its client-side receiver).
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

	private ServerPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		CustomPacketPayload received = PayloadTypeRegistry.clientboundPlay().transfer(payload);
		player.connection.receivePayload(received);
		if (player.connection.local) ClientPlayNetworking.receive(received);
	}

	/**
	 * The player argument is ignored. This stub only reports whether the type has a clientbound
	 * codec, whereas Fabric API asks whether that player's client declared a receiver for the
	 * channel.
	 */
	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		return PayloadTypeRegistry.clientboundPlay().has(type);
	}

	public static PacketSender getSender(ServerPlayer player) {
		return payload -> send(player, payload);
	}

	/** A payload the player's client sent: it crosses its serverbound codec and reaches the registered receiver. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void receive(ServerPlayer player, T payload) {
		T received = PayloadTypeRegistry.serverboundPlay().transfer(payload);
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(received.type().id());
		if (handler == null) return;
		handler.receive(received, new Context() {
			@Override
			public ServerPlayer player() { return player; }

			@Override
			public MinecraftServer server() { return player.getServer(); }

			@Override
			public PacketSender responseSender() { return getSender(player); }
		});
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public interface Context {
		ServerPlayer player();

		MinecraftServer server();

		PacketSender responseSender();
	}
}
