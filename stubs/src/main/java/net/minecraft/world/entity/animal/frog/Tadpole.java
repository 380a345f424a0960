// Stand-in for Minecraft's Tadpole (not served): only what the mod calls.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.level.Level;

public class Tadpole extends AbstractFish {
	public Tadpole(EntityType<? extends Tadpole> type, Level level) {
		super(type, level);
	}
}
