/*
 * Builds the necro station's menu: a sacrifice slot on the left and a head slot on the right,
 * above the player's 27 main slots and 9 hotbar slots. Two integers are exposed as progress and
 * maximum progress. The shorter constructor makes its own empty two-slot inventory and two-value
 * property holder. Shift-click moves stacks between the special slots and the player's slots.
 * Opening and closing are passed on to the inventory.
 */
package nl.jalneria.souls.screen;

import com.mojang.datafixers.util.Pair;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1723;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3913;
import net.minecraft.class_3919;

import nl.jalneria.souls.registry.ModScreenHandlers;

public class NecroStationScreenHandler extends class_1703 {

    private static final int SACRIFICE_SLOT_X = 53;
    private static final int HEAD_SLOT_X = 107;

    public static final int SPECIAL_SLOT_Y = 28;
    /**
     * Rows step 18 pixels, so the main grid rows sit at 79, 97 and 115, above the hotbar at 137.
     */
    public static final int INVENTORY_START_Y = 79;
    private static final int HOTBAR_Y = 137;

    public static final int ARROW_X = 76;
    public static final int ARROW_Y = 28;

    private final class_1263 inventory;
    private final class_3913 propertyDelegate;

    public NecroStationScreenHandler(int syncId, class_1661 playerInventory) {
        this(syncId, playerInventory, new class_1277(2), new class_3919(2));
    }

    public NecroStationScreenHandler(int syncId, class_1661 playerInventory,
                                     class_1263 inventory, class_3913 propertyDelegate) {
        super(ModScreenHandlers.NECRO_STATION, syncId);
        // Rejects an inventory with fewer than two slots, since both special slots index into it.
        method_17359(inventory, 2);
        this.inventory = inventory;
        this.propertyDelegate = propertyDelegate;

        inventory.method_5435(playerInventory.field_7546);
        method_17360(propertyDelegate);

        // Slot 0 = head (right), slot 1 = item to sacrifice (left)
        method_7621(new class_1735(inventory, 1, SACRIFICE_SLOT_X, SPECIAL_SLOT_Y) {
            @Override
            public boolean method_7680(class_1799 stack) {
                // Acceptance is left to the inventory's own validity rule for index 1.
                return field_7871.method_5437(1, stack);
            }

            @Override
            public int method_7675() {
                // Holds at most one item whatever the stack size.
                return 1;
            }

            @Override
            public Pair<class_2960, class_2960> method_7679() {
                return Pair.of(class_1723.field_21668,
                        class_2960.method_60655("souls", "item/necro_sacrifice_slot_icon"));
            }
        });
        // Added second, so handler index 1 maps to inventory index 0.
        method_7621(new class_1735(inventory, 0, HEAD_SLOT_X, SPECIAL_SLOT_Y) {
            @Override
            public boolean method_7680(class_1799 stack) {
                return field_7871.method_5437(0, stack);
            }

            @Override
            public Pair<class_2960, class_2960> method_7679() {
                return Pair.of(class_1723.field_21668,
                        class_2960.method_60655("souls", "item/necro_head_slot_icon"));
            }
        });

        // Player main inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player indices 9 to 35 form the main grid, so row 1, column 3 is index 21, drawn
                // at x 62, y 97.
                method_7621(new class_1735(playerInventory, col + row * 9 + 9,
                        8 + col * 18, INVENTORY_START_Y + row * 18));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, HOTBAR_Y));
        }
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        inventory.method_5432(player);
    }

    public int getProgress() {
        return propertyDelegate.method_17390(0);
    }

    public int getMaxProgress() {
        // Never below 1, so dividing progress by it cannot divide by zero when the maximum is 0.
        return Math.max(propertyDelegate.method_17390(1), 1);
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return inventory.method_5443(player);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        class_1799 result = class_1799.field_8037;
        class_1735 slotObj = this.field_7761.get(slot);
        if (slotObj != null && slotObj.method_7681()) {
            class_1799 stackInSlot = slotObj.method_7677();
            result = stackInSlot.method_7972();

            // Handler indices 0 and 1 are the special slots. Stacks from them try player slots 2
            // to 37 starting from the end, so the hotbar is tried first. Stacks from player slots
            // go to the special slots.
            if (slot < 2) {
                if (!this.method_7616(stackInSlot, 2, this.field_7761.size(), true)) {
                    return class_1799.field_8037;
                }
            } else {
                if (!this.method_7616(stackInSlot, 0, 2, true)) {
                    return class_1799.field_8037;
                }
            }

            // An emptied slot is cleared directly. Otherwise it is marked changed so a partial
            // move is kept.
            if (stackInSlot.method_7960()) {
                slotObj.method_53512(class_1799.field_8037);
            } else {
                slotObj.method_7668();
            }
        }
        return result;
    }
}
