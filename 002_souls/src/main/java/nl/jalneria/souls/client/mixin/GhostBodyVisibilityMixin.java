package nl.jalneria.souls.client.mixin;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import nl.jalneria.souls.client.SoulNameTagAccess;
import nl.jalneria.souls.soul.PlayerSoulData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Restores the body parts of eliminated players that vanilla's spectator
 * model setup would otherwise hide. Runs at the tail of
 * {@link PlayerModel#setupAnim(AvatarRenderState)}.
 */
@Mixin(PlayerModel.class)
public class GhostBodyVisibilityMixin {

    /**
     * This runs at TAIL so it acts after vanilla has hidden the parts; at HEAD, vanilla would hide
     * them again.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
    private void souls$restoreGhostBody(AvatarRenderState state, CallbackInfo ci) {
        // Non-spectators are left to vanilla.
        if (!state.isSpectator) {
            return;
        }
        // This cast works because EntityRenderStateSoulMixin adds SoulNameTagAccess to every
        // EntityRenderState. Null means no soul data was set.
        PlayerSoulData data = ((SoulNameTagAccess) state).souls$getSoulData();
        if (data == null || !data.eliminated()) {
            return;
        }
        // Re-show all parts for eliminated players so their full body is always visible.
        ((PlayerModel) (Object) this).allParts().forEach(part -> part.visible = true);
    }
}
