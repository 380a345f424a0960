// Stand-in for Minecraft's ProjectileUtil (not served): the ray test against entities in a box.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The nearest entity in the box, passing the filter, whose bounding box the segment from-to crosses. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSq) {
        double best = maxDistanceSq;
        Entity hit = null;
        Vec3 hitPos = null;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            AABB bb = entity.getBoundingBox();
            if (bb.contains(from)) {
                if (best >= 0.0) { hit = entity; hitPos = from; best = 0.0; }
                continue;
            }
            var clip = bb.clip(from, to);
            if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) { hit = entity; hitPos = clip.get(); best = d; }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitPos);
    }
}
