// Stand-in for Minecraft's Pufferfish (not served): only what the mod calls.
package net.minecraft.world.entity.animal.fish;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pufferfish extends AbstractFish {
	private int puffState;

	public int getPuffState() { return puffState; }
	public void setPuffState(int puffState) { this.puffState = puffState; }

	public Pufferfish(EntityType<? extends Pufferfish> type, Level level) {
		super(type, level);
	}
}
