// Stand-in for Minecraft's ServerGamePacketListenerImpl (not served): a player's server-side connection; only what the mod calls and what its mixins name.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

public class ServerGamePacketListenerImpl {
	public ServerPlayer player;

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.player = player;
	}

	public ServerPlayer getPlayer() { return player; }

	/** Where the host shows what a player is sent ("chat", "actionbar", "packet", "payload"); null shows nothing. */
	public static BiConsumer<ServerPlayer, String> display;
	/** What the player's client got, in order: chat lines, action-bar lines, vanilla packets and mod payloads. */
	public final List<Component> chat = new ArrayList<>();
	public final List<Component> actionBar = new ArrayList<>();
	public final List<Object> packets = new ArrayList<>();
	/** The single-player host's client: the one whose payloads reach the client-side receivers. */
	public boolean local;
	/** The host client's connection, through which the client sends serverbound payloads. */
	public static ServerGamePacketListenerImpl localConnection;

	public void receiveMessage(Component message, boolean overlay) {
		(overlay ? actionBar : chat).add(message);
		show(overlay ? "actionbar" : "chat", message.getString());
	}

	@SuppressWarnings("unchecked")
	public void send(Packet<?> packet) {
		packets.add(packet);
		// Particle packets are many: the local client's made particles are shown instead, summed up.
		if (!(packet instanceof net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket)) show("packet", String.valueOf(packet));
		// The single-player client in this process handles what its player is sent.
		net.minecraft.client.multiplayer.ClientPacketListener client = net.minecraft.client.Minecraft.getInstance().getConnection();
		if (local && client != null && client.serverPlayer() == player) ((Packet<net.minecraft.network.protocol.game.ClientGamePacketListener>) packet).handle(client);
	}

	/** A mod payload as the client decoded it. */
	public void receivePayload(Object payload) {
		packets.add(payload);
		show("payload", String.valueOf(payload));
	}

	private void show(String kind, String text) {
		if (display != null) display.accept(player, kind + ": " + text);
	}

	/** Moves the player in its current level. */
	public void teleport(double x, double y, double z, float yRot, float xRot) {
		player.snapTo(x, y, z, yRot, xRot);
	}

	public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
	}

	public void handlePlayerCommand(ServerboundPlayerCommandPacket packet) {
	}

	public void handleAnimate(ServerboundSwingPacket packet) {
	}

	/** The client's book edit; with a title the book and quill in the slot is signed. */
	public void handleEditBook(int slot, List<String> pages, java.util.Optional<String> title) {
		List<FilteredText> filtered = pages.stream().map(FilteredText::new).toList();
		if (title.isPresent()) signBook(new FilteredText(title.get()), filtered, slot);
	}

	/** A book and quill becomes a written book with this title, the player as author, and the pages. */
	private void signBook(FilteredText title, List<FilteredText> pages, int slot) {
		if (!player.getInventory().getItem(slot).is(Items.WRITABLE_BOOK)) return;
		ItemStack written = new ItemStack(Items.WRITTEN_BOOK);
		written.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(Filterable.passThrough(title.raw()), player.getGameProfile().name(), 0,
				pages.stream().map(p -> Filterable.passThrough((Component) Component.literal(p.raw()))).toList(), true));
		player.getInventory().setItem(slot, written);
	}

	/** A chat line the client typed (commands aside): it goes to the player list as the player's chat. */
	public void handleChat(String text) {
		broadcastChatMessage(PlayerChatMessage.unsigned(player.getUUID(), text));
	}

	private void broadcastChatMessage(PlayerChatMessage message) {
		player.getServer().getPlayerList().broadcastChatMessage(message, player, ChatType.bind(ChatType.CHAT, player));
	}

	public void removePlayerFromWorld() {
	}
}
