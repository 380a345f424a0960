// Stand-in for Minecraft's PlayerList (not served): the connected players; joining, leaving and respawning fire
// Fabric's connection and player events where the game does, and broadcasts reach every player.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelData;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Set<UUID> ops = new HashSet<>();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public MinecraftServer getServer() { return server; }

	/** The server's operators, by id: an op keeps the level through respawns and rejoins. */
	public void op(NameAndId player) { ops.add(player.id()); }
	public boolean isOp(NameAndId player) { return ops.contains(player.id()); }
	public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

	public ServerPlayer getPlayer(UUID id) {
		for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
		return null;
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
		return null;
	}

	/** Host helper: a player with this name logs in (a fresh player at the world spawn, or the one given). */
	public ServerPlayer join(String name) {
		GameProfile profile = server.services().nameToIdCache().get(name)
				.map(e -> new GameProfile(e.id(), e.name()))
				.orElseGet(() -> new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name));
		ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
		placeNewPlayer(new Connection(), player, new CommonListenerCookie());
		return player;
	}

	/** Login: the player enters its level at the spawn, the join line is broadcast, then Fabric's join events fire. */
	public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
		server.services().nameToIdCache().add(new NameAndId(player.getGameProfile()));
		player.connection.local = players.isEmpty();
		if (player.connection.local) net.minecraft.server.network.ServerGamePacketListenerImpl.localConnection = player.connection;
		ServerLevel level = player.level();
		if (player.position().lengthSqr() == 0) {
			LevelData.RespawnData spawn = level.getRespawnData();
			player.snapTo(spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5, spawn.yaw(), spawn.pitch());
		}
		players.add(player);
		level.addFreshEntity(player);
		broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.getSender(player), server);
		ServerPlayerEvents.JOIN.invoker().onJoin(player);
	}

	/** Logout: Fabric's disconnect event, then the player leaves its level and the list. */
	public void remove(ServerPlayer player) {
		ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
		player.connection.removePlayerFromWorld();
		player.stopRiding();
		player.level().removeEntity(player);
		players.remove(player);
		if (net.minecraft.server.network.ServerGamePacketListenerImpl.localConnection == player.connection) net.minecraft.server.network.ServerGamePacketListenerImpl.localConnection = null;
		broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
	}

	public void removeAll() {
		for (ServerPlayer p : List.copyOf(players)) remove(p);
	}

	/** A new player entity takes the old one's place at the world spawn; COPY_FROM then AFTER_RESPAWN fire. */
	public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData, Entity.RemovalReason reason) {
		players.remove(old);
		old.level().removeEntity(old);
		ServerLevel level = server.overworld();
		ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
		fresh.connection = old.connection;
		fresh.connection.player = fresh;
		fresh.restoreFrom(old, keepAllPlayerData);
		ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, fresh, keepAllPlayerData);
		LevelData.RespawnData spawn = level.getRespawnData();
		fresh.snapTo(spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5, spawn.yaw(), spawn.pitch());
		level.addFreshEntity(fresh);
		players.add(fresh);
		ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, keepAllPlayerData);
		return fresh;
	}

	public void broadcastSystemMessage(Component message, boolean overlay) {
		for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
	}

	/** A player's chat: Fabric's ALLOW_CHAT_MESSAGE may hold it back; else every player gets the line, then CHAT_MESSAGE fires. */
	public void broadcastChatMessage(net.minecraft.network.chat.PlayerChatMessage message, ServerPlayer sender, net.minecraft.network.chat.ChatType.Bound bound) {
		if (!net.fabricmc.fabric.api.message.v1.ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, sender, bound)) return;
		Component line = Component.translatable("chat.type.text", bound.name(), message.decoratedContent());
		for (ServerPlayer p : players) p.connection.receiveMessage(line, false);
		net.fabricmc.fabric.api.message.v1.ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(message, sender, bound);
	}
}
