/*
 * When a generated chunk holds a structure start for class_7058.field_37186, onChunkGenerate
 * builds one Necro Station inside that structure's box. It runs its filters in order: config flag,
 * world key, registry lookup, start validity, whether this is the start's own chunk, then the
 * saved processed set. It marks the start chunk as processed before calling placeNecroStation.
 * That method clears a pad, sets the station block, then places blocks at the NecroStationLogic
 * offsets. Nothing runs until init is called.
 */
package nl.jalneria.souls.worldgen;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2818;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_3532;
import net.minecraft.class_7058;
import net.minecraft.class_7924;

import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.necro.NecroStationLogic;
import nl.jalneria.souls.registry.ModBlocks;

/*
 * Spawns a single Necro Station in a bastion's footprint the first time the bastion's
 * starting chunk is generated.
 */
public final class BastionNecroStationGenerator {
    private BastionNecroStationGenerator() {
    }

    public static void init() {
        // Each call adds another listener. A second listener would find the start already marked
        // and return, so nothing is placed twice.
        ServerChunkEvents.CHUNK_GENERATE.register(BastionNecroStationGenerator::onChunkGenerate);
    }

    private static void onChunkGenerate(class_3218 world, class_2818 chunk) {
        if (!SoulsConfig.get().bastionNecroStationEnabled) {
            return;
        }
        if (world.method_27983() != class_1937.field_25180) {
            return;
        }

        class_3195 bastionStructure = world.method_30349()
            .method_30530(class_7924.field_41246)
            .method_29107(class_7058.field_37186);
        if (bastionStructure == null) {
            return;
        }

        class_3449 start = chunk.method_12181(bastionStructure);
        // Only the chunk whose position equals the start's own chunk continues. A structure that
        // other chunks also reference is therefore handled once.
        if (start == null || !start.method_16657() || !start.method_34000().equals(chunk.method_12004())) {
            return;
        }

        BastionNecroStationState state = BastionNecroStationState.get(world);
        if (state.isProcessed(start.method_34000())) {
            return;
        }
        // The start is marked before placement, so a placement that fails part way is not retried
        // on later generation or after a restart.
        state.markProcessed(start.method_34000());

        placeNecroStation(world, start.method_14969());
    }

    private static void placeNecroStation(class_3218 world, class_3341 bastionBox) {
        class_2338 center = bastionBox.method_22874();
        // For a box from y 40 to 70 the rise is max(3, 30/3) = 10, giving y 50. The clamp keeps
        // y-1 at or above the world bottom and leaves headroom below the top.
        int y = class_3532.method_15340(
            bastionBox.method_35416() + Math.max(3, (bastionBox.method_35419() - bastionBox.method_35416()) / 3),
            world.method_31607() + 1,
            world.method_31600() - 6
        );
        class_2338 origin = new class_2338(center.method_10263(), y, center.method_10260());

        // Flatten a small 5x5 pad at station level, open above it, on a netherite base.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                class_2338 below = origin.method_10069(dx, -1, dz);
                world.method_8652(below, class_2246.field_23873.method_9564(), 3);
                for (int dy = 0; dy < 4; dy++) {
                    world.method_8652(origin.method_10069(dx, dy, dz), class_2246.field_10124.method_9564(), 3);
                }
            }
        }

        // The station is set after the air loop so it is not erased. The offset blocks come last
        // and overwrite whatever is at their positions.
        world.method_8652(origin, ModBlocks.NECRO_STATION.method_9564(), 3);
        for (class_2382 offset : NecroStationLogic.LANTERN_OFFSETS) {
            world.method_8652(origin.method_10081(offset), class_2246.field_22110.method_9564(), 3);
        }
        for (class_2382 offset : NecroStationLogic.RING_OFFSETS) {
            world.method_8652(origin.method_10081(offset), ModBlocks.SOUL_DUST.method_9564(), 3);
        }
    }
}
