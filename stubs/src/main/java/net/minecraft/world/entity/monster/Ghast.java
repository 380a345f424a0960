// Stand-in for Minecraft's Ghast (not served): only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Ghast extends Mob {
	public int getExplosionPower() { return 1; }

	public Ghast(EntityType<? extends Ghast> type, Level level) {
		super(type, level);
	}
}
