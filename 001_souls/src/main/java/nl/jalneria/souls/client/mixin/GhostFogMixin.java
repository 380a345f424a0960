package nl.jalneria.souls.client.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import nl.jalneria.souls.client.GhostNoClipController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces the fog into pitch-black while the local player is phasing
 * through a block.
 *
 * We inject at the {@code RETURN} of {@code setupFog(...)} so we can
 * overwrite the environmental + render-distance fog values on the
 * returned {@link FogData}.
 *
 * The numbers below clamp fog start/end to low distances and set the fog
 * colour to opaque black, which gives a crisp "eyes closed" feel rather
 * than a distant haze.
 */
@Mixin(FogRenderer.class)
public class GhostFogMixin {

    /** Distance at which fog begins. */
    private static final float PHASE_FOG_START = 6f;
    /** Distance past which everything is fully black. */
    private static final float PHASE_FOG_END   = 32f;

    /**
     * RETURN runs after vanilla has filled in the FogData, so these values replace the computed
     * ones in the returned object.
     */
    @Inject(
        method = "setupFog(Lnet/minecraft/client/Camera;ILnet/minecraft/client/DeltaTracker;FLnet/minecraft/client/multiplayer/ClientLevel;)Lnet/minecraft/client/renderer/fog/FogData;",
        at = @At("RETURN")
    )
    private void souls$blackoutPhasingGhostFog(Camera camera, int renderDistance, DeltaTracker delta,
                                               float partialTick, ClientLevel level,
                                               CallbackInfoReturnable<FogData> cir) {
        // Outside phasing the vanilla fog passes through unchanged.
        if (!GhostNoClipController.isPhasing()) return;
        FogData data = cir.getReturnValue();
        if (data == null) return;

        // Pull both layers down so nothing ever escapes. The colour is set
        // last — any code path that reads data.color later in the frame
        // gets our black.
        data.environmentalStart = Math.min(data.environmentalStart, PHASE_FOG_START);
        // Math.min here and on the line above only ever lowers a distance, so fog that vanilla
        // already placed nearer is kept.
        data.environmentalEnd   = Math.min(data.environmentalEnd,   PHASE_FOG_END);
        data.renderDistanceStart = Math.min(data.renderDistanceStart, PHASE_FOG_START);
        data.renderDistanceEnd   = Math.min(data.renderDistanceEnd,   PHASE_FOG_END);
        // The colour is changed on the returned object itself; alpha 1 makes it opaque.
        data.color.set(0f, 0f, 0f, 1f);
    }
}
