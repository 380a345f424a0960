package nl.jalneria.souls.screen;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3913;
import net.minecraft.class_3919;

import nl.jalneria.souls.registry.ModScreenHandlers;

/**
 * Handler for the three-slot altar inventory. Slots are added in a fixed order: altar slots 0–2,
 * then 27 inventory slots, then 9 hotbar slots. method_7601 depends on this order.
 */
public class SoulAltarDeactivatedScreenHandler extends class_1703 {

    private static final int SLOT_Y = 28;
    private static final int SLOT_SPACING = 18;
    private static final int SLOT_0_X = 62;

    public static final int INVENTORY_START_Y = 79;
    private static final int HOTBAR_Y = 137;

    private final class_1263 inventory;
    private final class_3913 propertyDelegate;

    /**
     * Builds a fresh 3-slot inventory and a 2-value delegate so that the sizes match what the full
     * constructor expects.
     */
    public SoulAltarDeactivatedScreenHandler(int syncId, class_1661 playerInventory) {
        this(syncId, playerInventory, new class_1277(3), new class_3919(2));
    }

    public SoulAltarDeactivatedScreenHandler(int syncId, class_1661 playerInventory,
                                             class_1263 inventory, class_3913 propertyDelegate) {
        super(ModScreenHandlers.SOUL_ALTAR_DEACTIVATED, syncId);
        // Checks that the given inventory has at least 3 slots before slots are bound to indices
        // 0–2.
        method_17359(inventory, 3);
        this.inventory = inventory;
        this.propertyDelegate = propertyDelegate;
        inventory.method_5435(playerInventory.field_7546);
        this.method_17360(propertyDelegate);

        for (int i = 0; i < 3; i++) {
            // Copied into an effectively final local so each anonymous slot keeps its own index.
            int slotIndex = i;
            this.method_7621(new class_1735(inventory, i, SLOT_0_X + i * SLOT_SPACING, SLOT_Y) {
                @Override
                public boolean method_7680(class_1799 stack) {
                    return this.field_7871.method_5437(slotIndex, stack);
                }

                @Override
                public int method_7675() {
                    return 1;
                }
            });
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player indices 9–35 form the main grid. For example, row 1, col 2 is index 20,
                // drawn at x=44, y=97.
                this.method_7621(new class_1735(playerInventory, col + row * 9 + 9,
                        8 + col * 18, INVENTORY_START_Y + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, HOTBAR_Y));
        }
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        // Pairs with the method_5435 call in the constructor, after the base cleanup has run.
        this.inventory.method_5432(player);
    }

    public int getProgress() { return this.propertyDelegate.method_17390(0); }
    /**
     * Clamped to at least 1 so that a zero or negative max never becomes a divisor.
     */
    public int getMaxProgress() { return Math.max(this.propertyDelegate.method_17390(1), 1); }

    @Override
    public boolean method_7597(class_1657 player) { return this.inventory.method_5443(player); }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1799 result = class_1799.field_8037;
        class_1735 slot = this.field_7761.get(index);
        if (slot != null && slot.method_7681()) {
            class_1799 stackInSlot = slot.method_7677();
            result = stackInSlot.method_7972();
            // Stacks from indices 0–2 go to the player slots, from 3 to the end. Player stacks go
            // to altar slots 0–2.
            if (index < 3) {
                // Returning the empty stack reports that nothing moved.
                if (!this.method_7616(stackInSlot, 3, this.field_7761.size(), true)) return class_1799.field_8037;
            } else if (!this.method_7616(stackInSlot, 0, 3, false)) {
                return class_1799.field_8037;
            }
            // A fully moved stack leaves the slot set to the empty stack. Otherwise the slot is
            // only marked changed.
            if (stackInSlot.method_7960()) slot.method_53512(class_1799.field_8037);
            else slot.method_7668();
        }
        return result;
    }
}
