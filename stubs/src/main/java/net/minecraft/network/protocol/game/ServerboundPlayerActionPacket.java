// Stand-in for Minecraft's ServerboundPlayerActionPacket (not served): the action a player's client reports.
package net.minecraft.network.protocol.game;

public class ServerboundPlayerActionPacket {
	private final Action action;

	public ServerboundPlayerActionPacket(Action action) {
		this.action = action;
	}

	public Action getAction() { return action; }

	public enum Action {
		START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK, DROP_ALL_ITEMS, DROP_ITEM, RELEASE_USE_ITEM, SWAP_ITEM_WITH_OFFHAND, STAB
	}
}
