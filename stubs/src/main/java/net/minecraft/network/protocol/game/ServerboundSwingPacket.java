// Stand-in for Minecraft's ServerboundSwingPacket (not served): the hand a player swung.
package net.minecraft.network.protocol.game;

import net.minecraft.world.InteractionHand;

public class ServerboundSwingPacket {
	private final InteractionHand hand;

	public ServerboundSwingPacket(InteractionHand hand) {
		this.hand = hand;
	}

	public InteractionHand getHand() { return hand; }
}
