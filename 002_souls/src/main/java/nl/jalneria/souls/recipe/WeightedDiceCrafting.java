package nl.jalneria.souls.recipe;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_8566;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

import nl.jalneria.souls.item.DiceItem;
import nl.jalneria.souls.registry.ModItems;

/**
 * Shared crafting math for weighted dice. Slot indices assume the 3×3
 * crafting grid serialized as index = row * 3 + col:
 *
 * <pre>
 * 0 1 2
 * 3 4 5
 * 6 7 8
 * </pre>
 *
 * <p>A weighted die is crafted from a single plain die in the top two rows
 * and a single nugget in the bottom row. The die's slot determines its
 * weighted value (slot 0 → 1, slot 1 → 2, …, slot 5 → 6).
 */
public final class WeightedDiceCrafting {
    private WeightedDiceCrafting() {}

    /**
     * Returns the slot (0..5) containing the single plain die in a weighted
     * recipe, or -1 if the grid doesn't match the shape.
     */
    public static int weightedDieSlot(class_8566 input) {
        // Slot indices below assume a width of 3, so any other grid size never matches.
        if (input.method_17398() != 3 || input.method_17397() != 3) return -1;

        int dieSlot = -1;
        int diceCount = 0;
        int weightCount = 0;
        for (int i = 0; i < 9; i++) {
            class_1799 stack = input.method_5438(i);
            if (stack.method_7960()) continue;
            if (stack.method_31574(ModItems.DICE)) {
                // A die in the bottom row rejects the grid, as does a nugget in the top two rows.
                if (i > 5) return -1;
                diceCount++;
                dieSlot = i;
            } else if (stack.method_31574(class_1802.field_8675)) {
                if (i < 6) return -1;
                weightCount++;
            } else {
                return -1;
            }
        }
        // A second die or nugget returns -1, so dieSlot is only returned when it is the one die
        // seen.
        return diceCount == 1 && weightCount == 1 ? dieSlot : -1;
    }

    /**
     * Returns the first slot (6..8) of the bottom row that holds a nugget,
     * or -1 if none is present.
     */
    public static int nuggetSlot(class_8566 input) {
        // Reads slots 6..8 without a size check, so it assumes a 3×3 grid that weightedDieSlot has
        // already accepted.
        for (int i = 6; i < 9; i++) {
            if (input.method_5438(i).method_31574(class_1802.field_8675)) return i;
        }
        return -1;
    }

    /**
     * Builds the result for a weighted crafting: a die keeping the source
     * die's color, weighted to {@code dieSlot + 1}.
     */
    public static class_1799 craftResult(class_8566 input, int dieSlot) {
        class_1799 sourceDie = input.method_5438(dieSlot);
        class_1799 result = new class_1799(ModItems.DICE);

        int color = class_9282.method_57470(sourceDie, 0xFFFFFF) & 0xFFFFFF;
        // A plain white color is not written, so an uncolored source die gives an uncolored
        // result.
        if (color != 0xFFFFFF) {
            result.method_57379(class_9334.field_49644,
                    new class_9282(color, false));
        }

        // The slot maps to the weight, e.g. slot 4 gives weight 5.
        DiceItem.setWeighted(result, dieSlot + 1);
        return result;
    }

}
