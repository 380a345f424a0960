/*
 * Saved per-world record of the start chunk positions the bastion generator has handled, stored
 * under souls_bastion_necro. get loads it, or creates an empty one, through TYPE. Saving writes
 * the set as a long array under "processed", and fromNbt rebuilds the set from that array.
 */
package nl.jalneria.souls.worldgen;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public class BastionNecroStationState extends class_18 {
    public static final class_18.class_8645<BastionNecroStationState> TYPE = new class_18.class_8645<>(
        BastionNecroStationState::new,
        BastionNecroStationState::fromNbt,
        class_4284.field_19212
    );

    /**
     * Relies on class_1923 equality, so a repeated position is stored once.
     */
    private final Set<class_1923> processed = new HashSet<>();

    public static BastionNecroStationState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, "souls_bastion_necro");
    }

    public boolean isProcessed(class_1923 pos) {
        return this.processed.contains(pos);
    }

    public void markProcessed(class_1923 pos) {
        // add returns false for a known position, so method_80 is called only when the set
        // actually grows.
        if (this.processed.add(pos)) {
            this.method_80();
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // Array order follows HashSet iteration and has no meaning; fromNbt reads it back into a
        // set.
        long[] array = new long[this.processed.size()];
        int i = 0;
        for (class_1923 pos : this.processed) {
            array[i++] = pos.method_8324();
        }
        nbt.method_10564("processed", array);
        return nbt;
    }

    private static BastionNecroStationState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        BastionNecroStationState state = new BastionNecroStationState();
        for (long packed : nbt.method_10565("processed")) {
            state.processed.add(new class_1923(packed));
        }
        return state;
    }
}
