// Stand-in for Minecraft's Packet (not served): a vanilla message for one side of the connection.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** The receiving side acts on the packet; packets the receiver has no handling for do nothing. */
    default void handle(T listener) {
    }
}
