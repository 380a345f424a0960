// Stand-in for Minecraft's Creeper (not served): only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
	private boolean ignited;

	public boolean isIgnited() { return ignited; }
	public void ignite() { ignited = true; }

	public Creeper(EntityType<? extends Creeper> type, Level level) {
		super(type, level);
	}
}
