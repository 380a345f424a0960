/*
 * Keeps players from putting a soul heart into an empty item frame by failing the interaction
 * before vanilla places the held item.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.registry.ModItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemFrame.class)
public abstract class SoulItemFrameMixin {

    @Inject(method = "interact", at = @At("HEAD"), cancellable = true)
    private void souls$blockSoulItemFraming(Player player, InteractionHand hand, Vec3 hitPos, CallbackInfoReturnable<InteractionResult> cir) {
        ItemFrame self = (ItemFrame) (Object) this;
        // A frame that already shows an item keeps vanilla behaviour, so a player holding a heart
        // can still rotate it.
        if (!self.getItem().isEmpty()) return; // already framing something
        ItemStack held = player.getItemInHand(hand);
        if (held.is(ModItems.SOUL_HEART)) {
            // FAIL returns before vanilla runs, so the heart stays in the player's hand;
            // Artificial Life is not blocked here.
            cir.setReturnValue(InteractionResult.FAIL);
        }
    }
}
