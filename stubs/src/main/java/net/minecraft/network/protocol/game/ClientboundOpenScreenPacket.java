// Stand-in for Minecraft's ClientboundOpenScreenPacket (not served): tells the client a menu opened, with its type and title.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

public record ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title) implements Packet<ClientGamePacketListener> {
    public int getContainerId() { return containerId; }

    public MenuType<?> getType() { return type; }

    public Component getTitle() { return title; }

    @Override
    public void handle(ClientGamePacketListener listener) { listener.handleOpenScreen(this); }
}
