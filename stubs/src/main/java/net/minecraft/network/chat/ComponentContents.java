// Stand-in for Minecraft's ComponentContents (not served): what a component says before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
	String text();
}
