/*
 * Forces a glow outline on any entity present in the Vigil reveal cache; VigilTeamColorMixin
 * supplies the colour of that outline.
 */
package nl.jalneria.souls.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import nl.jalneria.souls.client.VigilClientCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public class VigilOutlineMixin {

    @Inject(method = "shouldEntityAppearGlowing", at = @At("RETURN"), cancellable = true)
    private void souls$forceVigilOutline(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Only a false result is raised to true. An entity that already glows keeps its result,
        // and the cache lookup is skipped.
        if (cir.getReturnValueZ()) return;
        if (VigilClientCache.get(entity.getUUID()) != null) {
            cir.setReturnValue(true);
        }
    }
}
