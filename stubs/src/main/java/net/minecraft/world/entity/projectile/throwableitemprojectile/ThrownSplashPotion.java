// Stand-in for Minecraft's ThrownSplashPotion (not served).
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownSplashPotion extends ThrowableItemProjectile {
	public ThrownSplashPotion(EntityType<? extends ThrownSplashPotion> type, Level level) {
		super(type, level);
	}

	public ThrownSplashPotion(Level level, LivingEntity owner, ItemStack item) {
		super(EntityType.SPLASH_POTION, level, owner, item);
	}
}
