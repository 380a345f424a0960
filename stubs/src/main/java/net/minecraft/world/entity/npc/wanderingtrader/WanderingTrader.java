// Stand-in for Minecraft's WanderingTrader (not served): only what the mod calls.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AgeableMob {
	public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
		super(type, level);
	}

	/** A trader answers a right click (with no offers in the stand-in, nothing opens). */
	@Override
	protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
		return net.minecraft.world.InteractionResult.SUCCESS;
	}
}
