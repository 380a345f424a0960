// Stand-in for Minecraft's Pillager (not served): only what the mod calls.
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.level.Level;

public class Pillager extends AbstractIllager implements CrossbowAttackMob {
	/**
	 * A plain field; the game keeps this as synced entity data.
	 */
	private boolean charging;

	@Override
	public void setChargingCrossbow(boolean charging) { this.charging = charging; }
	public boolean isChargingCrossbow() { return charging; }

	public Pillager(EntityType<? extends Pillager> type, Level level) {
		super(type, level);
	}
}
