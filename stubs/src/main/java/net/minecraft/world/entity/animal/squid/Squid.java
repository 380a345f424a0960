// Stand-in for Minecraft's Squid (not served): only what the mod calls.
package net.minecraft.world.entity.animal.squid;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Squid extends AgeableMob {
	public Squid(EntityType<? extends Squid> type, Level level) {
		super(type, level);
	}

	@Override
	public void travel(net.minecraft.world.phys.Vec3 movementInput) {
		super.travel(movementInput);
	}
}
