// Stand-in for Fabric API's ClientPlayNetworking (not served): client-side receivers for clientbound payloads, and
// sending serverbound payloads as the single-player host's player.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ClientPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

	private ClientPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return ServerGamePacketListenerImpl.localConnection != null && PayloadTypeRegistry.serverboundPlay().has(type);
	}

	/** Sends to the server as the local player. */
	public static void send(CustomPacketPayload payload) {
		ServerGamePacketListenerImpl connection = ServerGamePacketListenerImpl.localConnection;
		if (connection == null) throw new IllegalStateException("Cannot send packets when not in game!");
		ServerPlayNetworking.receive(connection.player, payload);
	}

	/** A clientbound payload that reached this client, already decoded: its receiver runs. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void receive(T payload) {
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
		if (handler != null) handler.receive(payload, Minecraft::getInstance);
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	@FunctionalInterface
	public interface Context {
		Minecraft client();
	}
}
