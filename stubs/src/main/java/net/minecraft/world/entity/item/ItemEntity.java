// Stand-in for Minecraft's ItemEntity (not served): a stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
	private ItemStack item = ItemStack.EMPTY;
	private int pickupDelay;
	private boolean unlimitedLifetime;
	private float health = 5.0f;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
		super(EntityType.ITEM, level);
		setPos(x, y, z);
		this.item = item;
	}

	public ItemStack getItem() { return item; }
	public void setItem(ItemStack item) { this.item = item; }
	/**
	 * Nothing here counts the delay down, unlike Minecraft's tick.
	 */
	public void setDefaultPickUpDelay() { pickupDelay = 10; }
	public boolean hasPickUpDelay() { return pickupDelay > 0; }
	public void setUnlimitedLifetime() { unlimitedLifetime = true; }
	public boolean hasUnlimitedLifetime() { return unlimitedLifetime; }

	/** Damage wears the item down; at none left it is gone. */
	public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
		// Unlike Minecraft, this skips the invulnerability and fire-resistance checks.
		if (isRemoved()) return false;
		health -= amount;
		if (health <= 0) discard();
		return true;
	}
}
