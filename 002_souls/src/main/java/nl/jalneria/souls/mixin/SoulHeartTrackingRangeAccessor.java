/*
 * Exposes a setter for the tracked entity's range field; @Mutable lets the setter write the field
 * even though it is final.
 */
package nl.jalneria.souls.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public interface SoulHeartTrackingRangeAccessor {
    @Accessor("range")
    @Mutable
    void souls$setMaxDistance(int maxDistance);
}
