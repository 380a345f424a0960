// Stand-in for Minecraft's LocatorBarRenderer (not served): the waypoint bar; the mod's mixin names only a lambda of it.
package net.minecraft.client.gui.contextualbar;

public class LocatorBarRenderer {
}
