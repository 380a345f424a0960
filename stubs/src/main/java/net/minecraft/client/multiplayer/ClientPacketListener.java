// Stand-in for Minecraft's ClientPacketListener (not served): the client's side of the connection. It handles the
// packets the mod's server code sends, and plays the part of the game's entity, passenger, game-event, inventory and
// container packets for the local player, and of its move packet back. Client and server share one process here,
// so an open menu is the server's menu itself.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final net.minecraft.server.network.ServerGamePacketListenerImpl serverConnection;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverConnection = serverPlayer.connection;
    }

    public Minecraft getMinecraft() { return minecraft; }

    /** The player this client plays as, on the in-process server (a respawn puts a new one on the same connection). */
    public ServerPlayer serverPlayer() { return serverConnection.player; }

    /** Passengers set: when the local player is among them, it rides the vehicle and is shown the dismount hint. */
    public void handleSetEntityPassengersPacket(ClientboundSetPassengersPacket packet) {
        Entity entity = packet.getVehicle();
        if (minecraft.player != null && packet.getPassengers().stream().anyMatch(p -> p.getUUID().equals(minecraft.player.getUUID()))) {
            minecraft.player.setVehicle(entity);
            minecraft.player.displayClientMessage(Component.translatable("mount.onboard", "Shift"), true);
        }
    }

    @Override
    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        if (serverPlayer().containerMenu != null && serverPlayer().containerMenu.containerId == packet.getContainerId()) {
            MenuScreens.create(serverPlayer().containerMenu, minecraft, packet.getTitle());
        }
    }

    @Override
    public void handleOpenBook(ClientboundOpenBookPacket packet) {
        BookViewScreen.BookAccess book = BookViewScreen.BookAccess.fromItem(serverPlayer().getItemInHand(packet.getHand()));
        if (book != null) minecraft.setScreen(new BookViewScreen(book));
    }

    /** Server to client: dimension, position, vehicle, game mode, inventory and open menu of the local player. */
    public void handleServerState() {
        LocalPlayer player = minecraft.player;
        if (player == null) return;
        if (minecraft.level == null || minecraft.level.serverLevel() != serverPlayer().level()) {
            minecraft.level = new ClientLevel(serverPlayer().level());
            player.setLevel(minecraft.level);
        }
        player.snapTo(serverPlayer().getX(), serverPlayer().getY(), serverPlayer().getZ(), serverPlayer().getYRot(), serverPlayer().getXRot());
        player.setVehicle(serverPlayer().getVehicle());
        minecraft.gameMode.setLocalMode(serverPlayer().gameMode());
        Inventory from = serverPlayer().getInventory();
        Inventory to = player.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) to.setItem(slot, from.getItem(slot).copy());
        to.setSelectedSlot(from.getSelectedSlot());
        if (minecraft.screen instanceof AbstractContainerScreen<?> screen && screen.getMenu() != serverPlayer().containerMenu) {
            minecraft.setScreen(null);
        }
    }

    /** Client to server: the local player's position, as its move packet carries it. */
    public void sendPosition() {
        LocalPlayer player = minecraft.player;
        if (player != null) serverPlayer().setPos(player.getX(), player.getY(), player.getZ());
    }
}
