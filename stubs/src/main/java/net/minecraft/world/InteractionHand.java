// Stand-in for Minecraft's InteractionHand (not served).
package net.minecraft.world;

public enum InteractionHand {
	MAIN_HAND, OFF_HAND
}
