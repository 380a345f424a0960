// Stand-in for Minecraft's LlamaSpit (not served).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.level.Level;

public class LlamaSpit extends Projectile {
	public LlamaSpit(EntityType<? extends LlamaSpit> type, Level level) {
		super(type, level);
	}

	public LlamaSpit(Level level, Llama owner) {
		super(EntityType.LLAMA_SPIT, level);
		setOwner(owner);
		// Starts level with the owner's centre, where the game offsets the spit ahead along the
		// body yaw.
		setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
	}
}
