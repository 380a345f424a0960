// Stand-in for Minecraft's Pig (not served): only what the mod calls and what its mixins name.
package net.minecraft.world.entity.animal.pig;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Pig extends AgeableMob {
	public Pig(EntityType<? extends Pig> type, Level level) {
		super(type, level);
	}

	@Override
	public Vec3 getRiddenInput(Player controllingPlayer, Vec3 movementInput) {
		return new Vec3(0.0, 0.0, 1.0);
	}

	@Override
	public float getRiddenSpeed(Player controllingPlayer) {
		return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
	}
}
