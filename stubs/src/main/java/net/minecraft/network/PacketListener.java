// Stand-in for Minecraft's PacketListener (not served): one side of a connection.
package net.minecraft.network;

public interface PacketListener {
}
