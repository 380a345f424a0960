package nl.jalneria.souls.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets the local player attack while possessing a mob: the player check
 * ({@code isHandsBusy}) in the client's attack handler reports false whenever
 * the player's vehicle is possessed.
 */
@Environment(EnvType.CLIENT)
@Mixin(Minecraft.class)
public class PossessionAttackMixin {

    /**
     * Redirects every isHandsBusy call inside startAttack, so each of them reports false while
     * possessing.
     */
    @Redirect(
            method = "startAttack",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;isHandsBusy()Z")
    )
    private boolean souls$allowAttackWhilePossessing(LocalPlayer player) {
        // The original check still runs; possession can only turn true into false, never false
        // into true.
        boolean possessing = PossessionAttachment.isPossessed(player.getVehicle());
        return player.isHandsBusy() && !possessing;
    }
}
