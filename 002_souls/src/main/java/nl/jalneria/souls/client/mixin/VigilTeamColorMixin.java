/*
 * Replaces the team colour of any entity found in the Vigil reveal cache with a colour for its
 * reveal kind. That colour tints the outline forced by VigilOutlineMixin.
 */
package nl.jalneria.souls.client.mixin;

import net.minecraft.world.entity.Entity;

import nl.jalneria.souls.client.VigilClientCache;
import nl.jalneria.souls.network.VigilRevealPayload;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public class VigilTeamColorMixin {

    @Inject(method = "getTeamColor", at = @At("RETURN"), cancellable = true)
    private void souls$vigilOutlineColor(CallbackInfoReturnable<Integer> cir) {
        Entity self = (Entity) (Object) this;
        VigilRevealPayload.Entry entry = VigilClientCache.get(self.getUUID());
        // An entity that is not in the cache keeps the value already being returned.
        if (entry == null) return;

        // There is no default branch, so a new reveal kind needs a colour both here and in
        // VigilHudMixin.
        int color = switch (entry.kind()) {
            case DRACONIC -> 0x9B30FF;
            case CORRUPTED_ORIGINAL -> 0x0E5A66;
            case CORRUPTED_NEW -> 0x66C8D6;
        };
        cir.setReturnValue(color);
    }
}
