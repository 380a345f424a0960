/*
 * Stops ghost players from interacting with villagers and wandering traders. It does this before
 * any vanilla interaction code runs, so no trade screen can open for them.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;

import nl.jalneria.souls.ghost.GhostManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({Villager.class, WanderingTrader.class})
public abstract class GhostMerchantTradeMixin {
    // HEAD with cancellable lets the hook end mobInteract before vanilla runs. PASS reports the
    // interaction as not handled instead of consumed. Non-ghosts fall through to vanilla
    // unchanged.
    @Inject(method = "mobInteract", at = @At("HEAD"), cancellable = true)
    private void souls$blockTradeForGhost(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        if (GhostManager.isGhost(player)) {
            cir.setReturnValue(InteractionResult.PASS);
        }
    }
}
