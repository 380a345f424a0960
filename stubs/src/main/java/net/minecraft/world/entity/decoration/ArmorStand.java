// Stand-in for Minecraft's ArmorStand (not served): shows arms or not.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
	private boolean showArms;

	public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
		super(type, level);
	}

	public boolean showArms() { return showArms; }
	public void setShowArms(boolean showArms) { this.showArms = showArms; }
}
