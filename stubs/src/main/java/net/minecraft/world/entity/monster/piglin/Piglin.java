// Stand-in for Minecraft's Piglin (not served): only what the mod calls.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.level.Level;

public class Piglin extends AbstractPiglin implements CrossbowAttackMob {
	/**
	 * A plain field; the game keeps this as synced entity data.
	 */
	private boolean charging;

	@Override
	public void setChargingCrossbow(boolean charging) { this.charging = charging; }
	public boolean isChargingCrossbow() { return charging; }

	public Piglin(EntityType<? extends Piglin> type, Level level) {
		super(type, level);
	}
}
