// Stand-in for Minecraft's FilteredText (not served): text a player typed, as sent.
package net.minecraft.server.network;

public record FilteredText(String raw) {
}
