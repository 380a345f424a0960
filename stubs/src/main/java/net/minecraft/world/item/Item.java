// Stand-in for Minecraft's Item (not served): an item kind with its default components; use hooks return PASS unless overridden.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
	public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
	public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
	public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");

	private final Map<DataComponentType<?>, Object> components;
	private final ResourceKey<Item> id;
	private final boolean blockDescriptionPrefix;

	/**
	 * This stub accepts properties on which setId was never called; Minecraft's constructor throws
	 * when the id is not set.
	 */
	public Item(Properties properties) {
		this.components = Map.copyOf(properties.components);
		this.id = properties.id;
		this.blockDescriptionPrefix = properties.blockDescriptionPrefix;
	}

	public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

	public static Item byId(Identifier id) { return BuiltInRegistries.ITEM.getValue(id); }

	@Override
	public Item asItem() { return this; }

	/** The components every new stack of this item starts with. */
	public Map<DataComponentType<?>, Object> components() { return components; }

	public int getDefaultMaxStackSize() { return (Integer) components.getOrDefault(DataComponents.MAX_STACK_SIZE, 64); }


	public boolean canFitInsideContainerItems() { return true; }

	/**
	 * This stub always gives PASS; Minecraft's default first starts eating a consumable item or
	 * equips an equippable one.
	 */
	public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

	public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }

	public InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) { return InteractionResult.PASS; }

	public void inventoryTick(ItemStack stack, net.minecraft.server.level.ServerLevel level, Entity owner, net.minecraft.world.entity.EquipmentSlot slot) {
	}

	public boolean canDestroyBlock(ItemStack stack, net.minecraft.world.level.block.state.BlockState state, Level level,
			net.minecraft.core.BlockPos pos, LivingEntity miner) {
		return true;
	}

	public void appendHoverText(ItemStack stack, TooltipContext context, net.minecraft.world.item.component.TooltipDisplay display,
			java.util.function.Consumer<Component> tooltip, TooltipFlag flag) {
	}

	/** What a tooltip may look up (registries); the stand-in offers none. */
	public interface TooltipContext {
		TooltipContext EMPTY = new TooltipContext() {};
	}

	/**
	 * This stub looks the key up in the registry on each call and falls back to item.unregistered;
	 * Minecraft fixes the description id from the properties' id when the item is built.
	 */
	public String getDescriptionId() {
		Identifier key = BuiltInRegistries.ITEM.getKey(this);
		return key == null ? "item.unregistered" : (blockDescriptionPrefix ? "block." : "item.") + key.getNamespace() + "." + key.getPath().replace('/', '.');
	}

	public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

	@Override
	public String toString() {
		Identifier key = BuiltInRegistries.ITEM.getKey(this);
		return key == null ? "unregistered item" : key.toString();
	}

	public static class Properties {
		private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
		private ResourceKey<Item> id;
		private boolean blockDescriptionPrefix;

		public Properties() {
			components.put(DataComponents.MAX_STACK_SIZE, 64);
			components.put(DataComponents.RARITY, Rarity.COMMON);
		}

		public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }

		public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }

		public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }

		public Properties durability(int max) {
			component(DataComponents.MAX_DAMAGE, max);
			component(DataComponents.MAX_STACK_SIZE, 1);
			return component(DataComponents.DAMAGE, 0);
		}

		public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }

		public Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }


		/** Names the item after its block: the description id becomes block.namespace.path. */
		public Properties useBlockDescriptionPrefix() { this.blockDescriptionPrefix = true; return this; }
	}
}
