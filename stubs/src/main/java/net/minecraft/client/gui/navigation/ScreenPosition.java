// Stand-in for Minecraft's ScreenPosition (not served): a point on the screen.
package net.minecraft.client.gui.navigation;

public record ScreenPosition(int x, int y) {}
