package nl.jalneria.souls.client.mixin;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import nl.jalneria.souls.client.SoulNameTagAccess;
import nl.jalneria.souls.soul.PlayerSoulData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Renders eliminated (ghost) players translucent with a custom tint.
 *
 * <p>Two injection points in {@code LivingEntityRenderer.submit()}:
 * <ol>
 *   <li>{@code @ModifyVariable} on the second stored boolean local
 *       ({@code ordinal = 1}) — forces the translucent path for ghosts.</li>
 *   <li>{@code @ModifyConstant} on the translucent tint constant
 *       ({@code 0x26FFFFFF}) — replaces it with {@link #GHOST_TINT_COLOR}.</li>
 * </ol>
 *
 * <p>Ghost state is read from the soul data captured on the render state via
 * {@link SoulNameTagAccess}.</p>
 */
@Mixin(LivingEntityRenderer.class)
public class GhostTintMixin {

    // Packed ARGB: white at alpha 0x60.
    private static final int GHOST_TINT_COLOR = 0x60FFFFFF;

    /**
     * Forces the translucent flag local in {@code LivingEntityRenderer.submit()}
     * to {@code true} for ghost entities.
     */
    @ModifyVariable(
            method = "submit",
            at = @At("STORE"),
            ordinal = 1
    )
    private boolean souls$forceGhostTranslucent(boolean translucent, LivingEntityRenderState state) {
        // OR keeps vanilla's own translucent result for non-ghosts. ordinal = 1 selects the second
        // boolean stored in submit, so a change in the target's local order moves which flag is
        // forced.
        return translucent || souls$isTrackedGhost(state);
    }

    /**
     * Replaces the translucent tint {@code 0x26FFFFFF} in
     * {@code LivingEntityRenderer.submit()} with {@link #GHOST_TINT_COLOR} for
     * tracked ghost entities, or returns the original value for non-ghosts.
     */
    @ModifyConstant(
            method = "submit",
            constant = @Constant(intValue = 0x26FFFFFF)
    )
    private int souls$tintGhostColor(int original, LivingEntityRenderState state) {
        // Matched by value, so every use of 0x26FFFFFF in submit is affected. Non-ghosts keep the
        // original.
        return souls$isTrackedGhost(state) ? GHOST_TINT_COLOR : original;
    }

    private static boolean souls$isTrackedGhost(LivingEntityRenderState state) {
        // Relies on the render state implementing SoulNameTagAccess. Null data, meaning no
        // captured soul, counts as not a ghost.
        PlayerSoulData data = ((SoulNameTagAccess) state).souls$getSoulData();
        return data != null && data.eliminated();
    }
}
