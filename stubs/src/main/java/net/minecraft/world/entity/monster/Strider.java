// Stand-in for Minecraft's Strider (not served): only what the mod calls and what its mixins name.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Strider extends AgeableMob {
	public Strider(EntityType<? extends Strider> type, Level level) {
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
