// Stand-in for Minecraft's ClientGamePacketListener (not served): the client side of the play connection.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleOpenScreen(ClientboundOpenScreenPacket packet);

    void handleOpenBook(ClientboundOpenBookPacket packet);

    void handleParticleEvent(ClientboundLevelParticlesPacket packet);
}
