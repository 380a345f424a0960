// Stand-in for Minecraft's Spider (not served): only what the mod calls and what its mixins name.
package net.minecraft.world.entity.monster.spider;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Spider extends PathfinderMob {
	public Spider(EntityType<? extends Spider> type, Level level) {
		super(type, level);
	}

	private boolean climbing;

	@Override
	public void tick() {
		super.tick();
		setClimbing(horizontalCollision);
	}

	public boolean isClimbing() { return climbing; }
	public void setClimbing(boolean climbing) { this.climbing = climbing; }
}
