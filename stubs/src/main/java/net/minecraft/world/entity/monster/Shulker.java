// Stand-in for Minecraft's Shulker (not served): only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.AbstractGolem;
import net.minecraft.world.level.Level;

public class Shulker extends AbstractGolem {
	public Shulker(EntityType<? extends Shulker> type, Level level) {
		super(type, level);
	}
}
