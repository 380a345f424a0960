// Stand-in for Minecraft's CommonListenerCookie (not served): the login data handed to a new connection; the mod only passes it on.
package net.minecraft.server.network;

public record CommonListenerCookie() {
}
