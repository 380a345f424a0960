// Stand-in for Minecraft's Parrot (not served): only what the mod calls.
package net.minecraft.world.entity.animal.parrot;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Parrot extends Animal {
	public Parrot(EntityType<? extends Parrot> type, Level level) {
		super(type, level);
	}
}
