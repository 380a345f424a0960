/*
 * Menu for the soul altar. It has four altar slots over a 4-slot container, then the player's 27
 * inventory slots and 9 hotbar slots, and five synced integers that describe a progress bar. The
 * client constructor builds a blank container and blank data, which the server then fills through
 * slot and data syncing. Each altar slot asks the container's canPlaceItem for its own index, so
 * the placement rules live in the container. The menu slot order (rare item, sacrifice, head,
 * dust) is not the container index order, and quickMoveStack and getDustReserveCount depend on the
 * menu order.
 */
package nl.jalneria.souls.screen;

import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import nl.jalneria.souls.registry.ModScreenHandlers;

public class SoulAltarScreenHandler extends AbstractContainerMenu {

    /**
     * Shared y of the sacrifice and head slots; the three inventory rows start at 79 and step 18
     * pixels, so they sit at 79, 97 and 115.
     */
    public static final int SPECIAL_SLOT_Y = 28;
    public static final int INVENTORY_START_Y = 79;

    private static final int SACRIFICE_SLOT_X = 53;
    private static final int HEAD_SLOT_X = 107;
    /**
     * The last inventory row starts at 115 and is 18 pixels tall, so 137 leaves a 4-pixel gap
     * above the hotbar.
     */
    private static final int HOTBAR_Y = 137;

    public static final int ARROW_X = 76;
    public static final int ARROW_Y = 28;
    public static final int DUST_SLOT_X = 133;
    public static final int DUST_SLOT_Y = 28;
    public static final int RARE_ITEM_SLOT_X = 27;
    public static final int RARE_ITEM_SLOT_Y = 28;

    private final Container inventory;
    private final ContainerData propertyDelegate;

    public SoulAltarScreenHandler(int syncId, Inventory playerInventory) {
        this(syncId, playerInventory, new SimpleContainer(4), new SimpleContainerData(5));
    }

    public SoulAltarScreenHandler(int syncId, Inventory playerInventory, Container inventory, ContainerData propertyDelegate) {
        super(ModScreenHandlers.SOUL_ALTAR, syncId);
        // Throws if the container has fewer than 4 slots, because the slots below address indices
        // 0 to 3.
        checkContainerSize(inventory, 4);

        this.inventory = inventory;
        this.propertyDelegate = propertyDelegate;
        // Paired with stopOpen in removed, so the container sees each open matched by a close.
        inventory.startOpen(playerInventory.player);

        // Registers all five values for syncing, so get(0) to get(4) on the client mirror the
        // server's data.
        addDataSlots(propertyDelegate);

        // Rare item slot (index 3)
        this.addSlot(new Slot(inventory, 3, RARE_ITEM_SLOT_X, RARE_ITEM_SLOT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return inventory.canPlaceItem(3, stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public Identifier getNoItemIcon() {
                return Identifier.fromNamespaceAndPath("souls", "item/necro_rare_item_slot_icon");
            }
        });

        // Sacrifice slot (index 1)
        this.addSlot(new Slot(inventory, 1, SACRIFICE_SLOT_X, SPECIAL_SLOT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return inventory.canPlaceItem(1, stack);
            }

            @Override
            public int getMaxStackSize() {
                return 16;
            }

            // Soul lanterns may stack to 16 here and every other item to 1, so a stack of 64 soul
            // lanterns leaves 16 in this slot and 48 behind.
            @Override
            public int getMaxStackSize(ItemStack stack) {
                return stack.is(Items.SOUL_LANTERN) ? 16 : 1;
            }

            @Override
            public Identifier getNoItemIcon() {
                return Identifier.fromNamespaceAndPath("souls", "item/necro_sacrifice_slot_icon");
            }
        });

        // Head slot (index 0)
        this.addSlot(new Slot(inventory, 0, HEAD_SLOT_X, SPECIAL_SLOT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return inventory.canPlaceItem(0, stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public Identifier getNoItemIcon() {
                return Identifier.fromNamespaceAndPath("souls", "item/necro_head_slot_icon");
            }
        });

        // Dust slot (index 2)
        this.addSlot(new Slot(inventory, 2, DUST_SLOT_X, DUST_SLOT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return inventory.canPlaceItem(2, stack);
            }

            @Override
            public Identifier getNoItemIcon() {
                return Identifier.fromNamespaceAndPath("souls", "item/necro_dust_slot_icon");
            }
        });

        // Player inventory rows 1-3
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_START_Y + row * 18));
            }
        }

        // Player hotbar
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, HOTBAR_Y));
        }
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        inventory.stopOpen(player);
    }

    public int getProgress() {
        return propertyDelegate.get(0);
    }

    public int getMaxProgress() {
        // Clamped to at least 1, so a division by this value before the server has sent a maximum
        // never divides by zero.
        return Math.max(propertyDelegate.get(1), 1);
    }

    public int getBarColor() {
        // Packs data 2, 3 and 4 as red, green and blue into 0xRRGGBB; for example 255, 128, 0
        // gives 0xFF8000. The channels stay separate only when each value is between 0 and 255.
        return (propertyDelegate.get(2) << 16) | (propertyDelegate.get(3) << 8) | propertyDelegate.get(4);
    }

    public int getDustReserveCount() {
        // Reads menu slot 3, which is the dust slot (container index 2), not container index 3.
        return this.slots.get(DUST_SCREEN_SLOT_INDEX).getItem().getCount();
    }

    private static final int DUST_SCREEN_SLOT_INDEX = 3;

    @Override
    public boolean stillValid(Player player) {
        return inventory.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            result = stackInSlot.copy();
            // Altar slots move into the player slots 4 to the end, searching backwards so the
            // hotbar fills first. Player slots move into altar slots 0 to 3, also searching
            // backwards: dust, head, sacrifice, then rare item, each filtered by its mayPlace.
            if (index < 4) {
                if (!this.moveItemStackTo(stackInSlot, 4, this.slots.size(), true)) {
                    // Returning EMPTY when nothing could move ends the shift-click.
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(stackInSlot, 0, 4, true)) {
                return ItemStack.EMPTY;
            }

            // moveItemStackTo shrinks stackInSlot in place, so an empty stack means everything
            // moved and the slot is cleared.
            if (stackInSlot.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        // Copy of the stack as it was before the move.
        return result;
    }
}
