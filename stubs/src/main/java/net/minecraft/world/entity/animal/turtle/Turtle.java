// Stand-in for Minecraft's Turtle (not served): only what the mod calls and what its mixins name.
package net.minecraft.world.entity.animal.turtle;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Turtle extends AgeableMob {
	public Turtle(EntityType<? extends Turtle> type, Level level) {
		super(type, level);
	}
}
