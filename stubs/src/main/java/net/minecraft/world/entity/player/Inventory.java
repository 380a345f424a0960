// Stand-in for Minecraft's player Inventory (not served): 36 main slots (0-8 the hotbar) then feet, legs, chest, head and offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	public static final int INVENTORY_SIZE = 36;
	private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

	public final Player player;
	private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
	private final EntityEquipment equipment = new EntityEquipment();
	private int selected;

	public Inventory(Player player) {
		this.player = player;
	}


	public int getSelectedSlot() { return selected; }
	/**
	 * Any int is stored here, while the game throws unless the slot is a hotbar slot (0-8). A
	 * value outside 0-35 makes getSelectedItem and the main-hand lookups throw.
	 */
	public void setSelectedSlot(int slot) { selected = slot; }
	public ItemStack getSelectedItem() { return items.get(selected); }
	public NonNullList<ItemStack> getNonEquipmentItems() { return items; }

	ItemStack getEquipped(EquipmentSlot slot) {
		if (slot == EquipmentSlot.MAINHAND) return getSelectedItem();
		for (int i = 0; i < EQUIPMENT.length; i++) if (EQUIPMENT[i] == slot) return equipment.get(EQUIPMENT[i]);
		return ItemStack.EMPTY;
	}

	void setEquipped(EquipmentSlot slot, ItemStack stack) {
		if (slot == EquipmentSlot.MAINHAND) { items.set(selected, stack); return; }
		for (int i = 0; i < EQUIPMENT.length; i++) if (EQUIPMENT[i] == slot) equipment.set(EQUIPMENT[i], stack);
	}

	/** Each carried stack's per-tick hook, as the player's tick runs it. */
	public void tick() {
		for (int i = 0; i < items.size(); i++) {
			ItemStack stack = items.get(i);
			if (!stack.isEmpty()) stack.inventoryTick(player.level(), player, i == selected ? EquipmentSlot.MAINHAND : null);
		}
	}

	@Override
	public int getContainerSize() { return INVENTORY_SIZE + EQUIPMENT.length; }

	@Override
	public boolean isEmpty() {
		return items.stream().allMatch(ItemStack::isEmpty) && equipment.isEmpty();
	}

	@Override
	public ItemStack getItem(int slot) {
		if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
		return slot < INVENTORY_SIZE ? items.get(slot) : equipment.get(EQUIPMENT[slot - INVENTORY_SIZE]);
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		if (slot < INVENTORY_SIZE) items.set(slot, stack);
		else equipment.set(EQUIPMENT[slot - INVENTORY_SIZE], stack);
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack stack = getItem(slot);
		return stack.isEmpty() ? ItemStack.EMPTY : stack.split(amount);
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		ItemStack stack = getItem(slot);
		setItem(slot, ItemStack.EMPTY);
		return stack;
	}

	@Override
	public void clearContent() {
		items.clear();
		equipment.clear();
	}

	/** Merges into matching stacks, then the first empty main slot; false when nothing fit. */
	public boolean add(ItemStack stack) {
		if (stack.isEmpty()) return false;
		// Merging scans main slots 0-35 in order only. The game first tries the selected slot and
		// then the offhand, so a matching offhand stack is never topped up here.
		for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
			ItemStack existing = items.get(i);
			if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
				int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
				if (moved > 0) {
					existing.grow(moved);
					stack.shrink(moved);
				}
			}
		}
		for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
			if (items.get(i).isEmpty()) {
				items.set(i, stack.copyAndClear());
			}
		}
		return stack.isEmpty();
	}

	/** Puts the stack into the inventory; what does not fit is dropped at the player. */
	public void placeItemBackInInventory(ItemStack stack) {
		add(stack);
		if (!stack.isEmpty()) player.drop(stack.copyAndClear(), false);
	}

	/** Drops every slot's stack into the world at the player and empties the slots. */
	public void dropAll() {
		for (int i = 0; i < getContainerSize(); i++) {
			ItemStack stack = getItem(i);
			if (!stack.isEmpty()) {
				player.drop(stack, true);
				setItem(i, ItemStack.EMPTY);
			}
		}
	}

	public int countItem(net.minecraft.world.item.Item item) {
		int n = 0;
		for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) n += getItem(i).getCount();
		return n;
	}
}
