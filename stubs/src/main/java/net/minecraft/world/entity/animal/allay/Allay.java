// Stand-in for Minecraft's Allay (not served): only what the mod calls.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Allay extends PathfinderMob {
	public Allay(EntityType<? extends Allay> type, Level level) {
		super(type, level);
	}

	@Override
	public void travel(net.minecraft.world.phys.Vec3 movementInput) {
		super.travel(movementInput);
	}
}
