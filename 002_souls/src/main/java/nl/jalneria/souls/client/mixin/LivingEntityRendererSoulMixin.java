/*
 * After a living entity's render state is extracted, copies soul-related facts onto that state so
 * later render code can read them from the state alone. Players get their cached soul data, a
 * possessing flag when their vehicle is possessed, and a wielder flag when ClientSoulrenderCache
 * maps their id to a victim; for non-players both flags are false. The hide flag is computed for
 * every entity from the local player and the camera mode.
 */
package nl.jalneria.souls.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.client.ClientSoulrenderCache;
import nl.jalneria.souls.client.SoulNameTagAccess;
import nl.jalneria.souls.client.SoulRenderFlags;
import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures soul data and soul render flags onto the living entity render state.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererSoulMixin {

    /**
     * TAIL runs after vanilla has filled the state, so vanilla's own writes in this method cannot
     * overwrite these values.
     */
    @Inject(
            method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V",
            at = @At("TAIL")
    )
    private void souls$captureSoulData(
            LivingEntity entity,
            LivingEntityRenderState state,
            float partialTick,
            CallbackInfo ci
    ) {
        SoulRenderFlags flags = (SoulRenderFlags) state;
        // Both flags are written on every call, so a state never carries a true value from an
        // earlier call.
        boolean possessing = false;
        boolean wielder = false;
        if (entity instanceof Player player) {
            ((SoulNameTagAccess) state).souls$setSoulData(
                    ClientSoulCache.get(player.getUUID())
            );
            possessing = PossessionAttachment.isPossessed(player.getVehicle());
            wielder = ClientSoulrenderCache.victimOf(player.getUUID()) != null;
        }
        flags.souls$setPossessing(possessing);
        flags.souls$setSoulrenderWielder(wielder);
        // A possessed entity ridden by the local player is hidden from that player's first-person view.
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer local = mc.player;
        // All four must hold: a local player exists, this entity is that player's vehicle, the
        // camera is first-person and the entity is possessed; in third person the flag is false.
        boolean hidePossessedMob = local != null
            && local.getVehicle() == entity
            && mc.options.getCameraType().isFirstPerson()
            && PossessionAttachment.isPossessed(entity);
        flags.souls$setHidePossessedMob(hidePossessedMob);
    }
}
