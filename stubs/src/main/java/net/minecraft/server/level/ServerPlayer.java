// Stand-in for Minecraft's ServerPlayer (not served): a connected player with game mode and connection; what it is
// sent (chat, action bar, packets and payloads) lands on its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
	private final MinecraftServer server;
	public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
	public ServerGamePacketListenerImpl connection;

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		super(level, profile);
		this.server = server;
		this.connection = new ServerGamePacketListenerImpl(this);
	}

	@Override
	public ServerLevel level() { return (ServerLevel) super.level(); }

	public MinecraftServer getServer() { return server; }

	/** An operator has the owner level (the server's default op level); anyone else their own set. */
	@Override
	public net.minecraft.server.permissions.PermissionSet permissions() {
		return server.getPlayerList().isOp(new net.minecraft.server.players.NameAndId(getGameProfile()))
				? net.minecraft.server.permissions.LevelBasedPermissionSet.OWNER : super.permissions();
	}

	public GameType gameMode() { return gameMode.getGameModeForPlayer(); }

	/** Switches the game mode and sets the abilities that go with it; false when it already was that mode. */
	public boolean setGameMode(GameType mode) {
		if (gameMode.getGameModeForPlayer() == mode) return false;
		gameMode.set(mode);
		getAbilities().instabuild = mode == GameType.CREATIVE;
		getAbilities().mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
		getAbilities().invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
		getAbilities().flying = mode == GameType.SPECTATOR;
		if (mode == GameType.SPECTATOR) stopRiding();
		onUpdateAbilities();
		return true;
	}

	@Override
	public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

	@Override
	public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

	/** Whether this player is sent to the viewer: a spectator is seen only by spectators. */
	public boolean broadcastToPlayer(ServerPlayer viewer) { return viewer.isSpectator() || !isSpectator(); }

	@Override
	public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

	public void sendSystemMessage(Component message, boolean overlay) { connection.receiveMessage(message, overlay); }

	@Override
	public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message, overlay); }

	private int containerCounter;
	private RespawnConfig respawnConfig;

	/** Builds the menu and makes it the open one (the client would be sent the screen to show). */
	@Override
	public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
		if (provider == null) return java.util.OptionalInt.empty();
		if (containerMenu != null) closeContainer();
		containerCounter = containerCounter % 100 + 1;
		net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
		if (menu == null) return java.util.OptionalInt.empty();
		containerMenu = menu;
		connection.send(new net.minecraft.network.protocol.game.ClientboundOpenScreenPacket(containerCounter, menu.getType(), provider.getDisplayName()));
		return java.util.OptionalInt.of(containerCounter);
	}

	/** The personal respawn point (bed, anchor, /spawnpoint); null when the player has none. */
	public RespawnConfig getRespawnConfig() { return respawnConfig; }

	public void setRespawnPosition(RespawnConfig config, boolean sendMessage) { this.respawnConfig = config; }

	public record RespawnConfig(net.minecraft.world.level.storage.LevelData.RespawnData respawnData, boolean forced) {
	}

	/** Copies what survives a respawn from the old player entity (all of it when keepEverything, else only the inventory with keepInventory off left empty). */
	public void restoreFrom(ServerPlayer old, boolean keepEverything) {
		setGameMode(old.gameMode());
		if (keepEverything) {
			for (int i = 0; i < old.getInventory().getContainerSize(); i++) getInventory().setItem(i, old.getInventory().getItem(i));
			setHealth(old.getHealth());
		}
	}
}
