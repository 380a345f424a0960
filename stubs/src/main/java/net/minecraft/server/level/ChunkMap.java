// Stand-in for Minecraft's ChunkMap (not served): only the tracked-entity entry the mod's mixins name.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ChunkMap {
	class TrackedEntity {
		final Entity entity;
		private final int range;

		TrackedEntity(Entity entity, int range, int updateInterval, boolean trackDelta) {
			this.entity = entity;
			this.range = range;
		}
	}
}
