// Stand-in for Minecraft's DamageSources (not served): the damage sources the mod and host build.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
	/**
	 * Builds a new source per call; the game returns one cached instance.
	 */
	public DamageSource generic() { return new DamageSource("generic", null, null, false); }
	public DamageSource genericKill() { return new DamageSource("genericKill", null, null, true); }
	public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob, false); }
	public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player, false); }
	public DamageSource thrown(Entity projectile, Entity owner) { return new DamageSource("thrown", projectile, owner, false); }
}
