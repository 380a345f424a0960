/*
 * Widens the tracking range of dropped items that carry a soul-heart soul. Nearby players then
 * keep seeing them from farther away, and the range is set through the accessor right after each
 * tracked entity is built.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

import nl.jalneria.souls.registry.ModItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public class SoulHeartTrackingRangeMixin {
    /**
     * Tracking range in blocks given to soul-heart item entities.
     */
    private static final int SOUL_HEART_TRACKING_RANGE = 64;

    @Shadow
    private Entity entity;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void souls$widenSoulHeartTrackingRange(CallbackInfo ci) {
        // Checked once, when tracking starts; changes to the item afterwards do not alter the
        // range.
        if (entity instanceof ItemEntity item && ModItems.getSoulHeartSoul(item.getItem()).isPresent()) {
            ((SoulHeartTrackingRangeAccessor) this).souls$setMaxDistance(SOUL_HEART_TRACKING_RANGE);
        }
    }
}
