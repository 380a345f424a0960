// Stand-in for Minecraft's Frog (not served): only what the mod calls and what its mixins name.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Frog extends AgeableMob {
	public Frog(EntityType<? extends Frog> type, Level level) {
		super(type, level);
	}
}
