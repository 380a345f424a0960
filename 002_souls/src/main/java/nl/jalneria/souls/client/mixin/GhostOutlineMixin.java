package nl.jalneria.souls.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import nl.jalneria.souls.client.ClientGhostGlowCache;
import nl.jalneria.souls.client.ClientGhostVisibilityCache;
import nl.jalneria.souls.client.ClientSoulrenderCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces the entity outline for players in the ghost glow cache or in an active soulrender,
 * as long as they are within range of the viewer.
 */
@Mixin(Minecraft.class)
public class GhostOutlineMixin {

    // Only force the outline within 64 blocks of the viewer.
    private static final double GLOW_RANGE_SQ = 64.0 * 64.0;

    @Inject(method = "shouldEntityAppearGlowing", at = @At("RETURN"), cancellable = true)
    private void souls$forceGhostOutline(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // If vanilla already returns true, there is nothing to force.
        if (cir.getReturnValueZ()) return;
        if (entity instanceof Player player) {
            // These are the same two gates as in GhostGlowColorMixin, so outline and colour apply
            // to the same players.
            boolean ghostGlow = ClientGhostVisibilityCache.isVisible(player.getUUID())
                && ClientGhostGlowCache.isGlowing(player.getUUID());
            boolean soulrenderGlow = ClientSoulrenderCache.isParticipant(player.getUUID());
            if (!ghostGlow && !soulrenderGlow) return;
            Player viewer = Minecraft.getInstance().player;
            // Squared distances avoid a square root: 64 * 64 = 4096. The outline is forced without
            // a range check for the viewer themself and when there is no local player.
            if (viewer != null && viewer != player && viewer.distanceToSqr(player) > GLOW_RANGE_SQ) return;
            cir.setReturnValue(true);
        }
    }
}
