/*
 * Combines between two and nine unweighted dice, with no other items, into one bundle-of-dice
 * stack. matches accepts or rejects the grid, and craft relies on that check, so it only skips
 * empty and non-dice slots. craft reads each die's color and writes the list into the bundle's
 * custom data under COLORS_KEY. The overridden hooks delegate to these two methods.
 */
package nl.jalneria.souls.recipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1852;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.class_7710;
import net.minecraft.class_9279;
import net.minecraft.class_9282;
import net.minecraft.class_9334;
import net.minecraft.class_9694;

import nl.jalneria.souls.item.DiceItem;
import nl.jalneria.souls.registry.ModItems;

public class BundleOfDiceRecipe extends class_1852 {
    public static final String COLORS_KEY = "Colors";

    private static final int MIN_DICE = 2;
    private static final int MAX_DICE = 9;

    public BundleOfDiceRecipe(class_7710 category) {
        super(category);
    }

    public boolean matches(class_9694 input, class_1937 world) {
        int dice = 0;
        for (int i = 0; i < input.method_59983(); i++) {
            class_1799 stack = input.method_59984(i);
            if (stack.method_7960()) continue;
            if (!stack.method_31574(ModItems.DICE)) return false;
            // Any die with a weighted value above zero rejects the whole grid, so weighted dice
            // can't be bundled.
            if (DiceItem.weightedValue(stack) > 0) return false;
            dice++;
        }
        // For example, a grid with one die fails, while one with two dice passes.
        return dice >= MIN_DICE && dice <= MAX_DICE;
    }

    public class_1799 craft(class_9694 input, class_7225.class_7874 lookup) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < input.method_59983(); i++) {
            class_1799 stack = input.method_59984(i);
            if (stack.method_7960() || !stack.method_31574(ModItems.DICE)) continue;
            // An undyed die counts as white (0xFFFFFF); the mask keeps only the 24 RGB bits.
            colors.add(class_9282.method_57470(stack, 0xFFFFFF) & 0xFFFFFF);
        }
        class_1799 bundle = new class_1799(ModItems.BUNDLE_OF_DICE);
        class_2487 nbt = new class_2487();
        // Colors are stored in slot-scan order, one entry per die.
        nbt.method_10539(COLORS_KEY, colors.stream().mapToInt(Integer::intValue).toArray());
        bundle.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        return bundle;
    }

    @Override
    public boolean method_8113(int width, int height) {
        // A grid with fewer than two slots can never hold MIN_DICE dice.
        return width * height >= MIN_DICE;
    }

    @Override
    public class_1865<?> method_8119() {
        return ModItems.BUNDLE_OF_DICE_SERIALIZER;
    }

    @Override
    public class_1799 method_8116(class_9694 input, class_7225.class_7874 lookup) {
        return craft(input, lookup);
    }

    @Override
    public boolean method_8115(class_9694 input, class_1937 world) {
        return matches(input, world);
    }
}
