// Stand-in for Minecraft's Connection (not served): the mod only passes it on.
package net.minecraft.network;

public class Connection {
}
