/*
 * Tells GhostManager, before removal goes ahead, whenever a mob in a server level is removed for
 * good. Reasons whose shouldDestroy is false, such as unloading with a chunk or changing
 * dimension, are ignored, so such a mob is not treated as gone. Every such mob is passed on,
 * possessed or not.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import nl.jalneria.souls.ghost.GhostManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public class PossessedMobRemovalMixin {
    @Inject(method = "setRemoved", at = @At("HEAD"))
    private void souls$handlePossessedMobRemoved(Entity.RemovalReason reason, CallbackInfo ci) {
        if (!reason.shouldDestroy()) {
            return;
        }

        Entity self = (Entity) (Object) this;
        if (!(self instanceof Mob mob)) {
            return;
        }

        if (!(self.level() instanceof ServerLevel)) {
            return;
        }

        GhostManager.handleMobRemoved(mob);
    }
}
