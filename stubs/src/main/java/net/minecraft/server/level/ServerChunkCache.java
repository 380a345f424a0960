// Stand-in for Minecraft's ServerChunkCache (not served): entity tracking updates; the stand-in tracks nothing and counts the requests.
package net.minecraft.server.level;

public class ServerChunkCache {
	private int trackingUpdates;

	/** Re-evaluates who tracks the player. */
	public void move(ServerPlayer player) {
		trackingUpdates++;
	}

	public int trackingUpdates() { return trackingUpdates; }
}
