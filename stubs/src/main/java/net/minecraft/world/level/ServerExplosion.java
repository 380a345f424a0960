// Stand-in for Minecraft's ServerExplosion (not served): an explosion in a server level; only what the mod's mixins name.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class ServerExplosion {
	private final ServerLevel level;

	public ServerExplosion(ServerLevel level) {
		this.level = level;
	}

	private void interactWithBlocks(List<BlockPos> blocks) {
	}
}
