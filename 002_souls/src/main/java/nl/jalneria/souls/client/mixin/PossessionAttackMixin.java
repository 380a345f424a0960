package nl.jalneria.souls.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_746;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets the local player attack while possessing a mob: the player check
 * ({@code method_3144}) in the client's attack handler reports false whenever
 * the player's vehicle is possessed.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class PossessionAttackMixin {

    /**
     * Redirects every method_3144 call inside method_1536, so each of them reports false while
     * possessing.
     */
    @Redirect(
            method = "method_1536",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_3144()Z")
    )
    private boolean souls$allowAttackWhilePossessing(class_746 player) {
        // The original check still runs; possession can only turn true into false, never false
        // into true.
        boolean possessing = PossessionAttachment.isPossessed(player.method_5854());
        return player.method_3144() && !possessing;
    }
}
