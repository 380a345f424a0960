// Stand-in for Minecraft's Armadillo (not served): only what the mod calls.
package net.minecraft.world.entity.animal.armadillo;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Armadillo extends Animal {
	private boolean rolledUp;

	public boolean isScared() { return rolledUp; }
	public void rollUp() { rolledUp = true; }
	public void rollOut() { rolledUp = false; }

	public Armadillo(EntityType<? extends Armadillo> type, Level level) {
		super(type, level);
	}
}
