// Stand-in for Minecraft's ServerboundPlayerCommandPacket (not served): the command a player's client reports.
package net.minecraft.network.protocol.game;

public class ServerboundPlayerCommandPacket {
	private final Action action;

	public ServerboundPlayerCommandPacket(Action action) {
		this.action = action;
	}

	public Action getAction() { return action; }

	public enum Action {
		STOP_SLEEPING, START_SPRINTING, STOP_SPRINTING, START_RIDING_JUMP, STOP_RIDING_JUMP, OPEN_INVENTORY, START_FALL_FLYING
	}
}
