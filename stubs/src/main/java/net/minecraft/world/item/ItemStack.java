// Stand-in for Minecraft's ItemStack (not served): an item, a count and its components (the item's defaults plus what is set on the stack).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack implements DataComponentHolder {
	public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

	/** The components set on a stack, by id, each through its type's codec (transient ones are left out). */
	private static final Codec<Map<DataComponentType<?>, Object>> COMPONENTS_CODEC = new ComponentsCodec();

	/** Also takes the empty stack. */
	public static final Codec<ItemStack> OPTIONAL_CODEC = RecordCodecBuilder.create(i -> i.group(
			BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
			Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
			COMPONENTS_CODEC.optionalFieldOf("components", Map.of()).forGetter(s -> s.patch)
	).apply(i, (item, count, patch) -> {
		// This stub decodes any count, and an id of air gives the empty stack; Minecraft's codec
		// allows counts from 1 to 99, rejects air and writes the empty stack as an empty map.
		ItemStack stack = new ItemStack(item, count);
		stack.patch.putAll(patch);
		return stack;
	}));
	/** Not empty: an item id, a count and the stack's own components. */
	public static final Codec<ItemStack> CODEC = OPTIONAL_CODEC.validate(
			s -> s.isEmpty() ? DataResult.error(() -> "Empty ItemStack not allowed") : DataResult.success(s));
	/** On the wire: the stack through CODEC, as binary NBT. */
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

	private final Item item;
	private int count;
	/** Values set on this stack; a null value removes the item's default. */
	private final Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(ItemLike item, int count) {
		this.item = item == null ? null : item.asItem();
		this.count = count;
	}

	public ItemStack(Holder<Item> item, int count) {
		this(item.value(), count);
	}

	public Item getItem() { return isEmpty() ? Items.AIR : item; }
	public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
	public boolean is(Item other) { return getItem() == other; }
	public boolean is(Holder<Item> other) { return getItem() == other.value(); }

	public int getCount() { return isEmpty() ? 0 : count; }
	public void setCount(int count) { this.count = count; }
	public void grow(int n) { count += n; }
	public void shrink(int n) { count -= n; }
	public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
	public boolean isStackable() { return getMaxStackSize() > 1; }

	public ItemStack split(int amount) {
		int n = Math.min(amount, getCount());
		ItemStack part = copyWithCount(n);
		shrink(n);
		return part;
	}

	public ItemStack copy() {
		if (isEmpty()) return EMPTY;
		ItemStack c = new ItemStack(item, count);
		c.patch.putAll(patch);
		return c;
	}

	public ItemStack copyWithCount(int n) {
		ItemStack c = copy();
		if (!c.isEmpty()) c.setCount(n);
		return c;
	}

	public ItemStack copyAndClear() {
		ItemStack c = copy();
		setCount(0);
		return c;
	}

	// components
	@Override
	public DataComponentMap getComponents() {
		return new DataComponentMap() {
			@Override
			public <T> T get(DataComponentType<? extends T> type) { return ItemStack.this.get(type); }

			@Override
			public Set<DataComponentType<?>> keySet() {
				Map<DataComponentType<?>, Object> all = new LinkedHashMap<>(item == null ? Map.of() : item.components());
				all.putAll(patch);
				all.values().removeIf(Objects::isNull);
				return all.keySet();
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(DataComponentType<? extends T> type) {
		if (isEmpty()) return null;
		if (patch.containsKey(type)) return (T) patch.get(type);
		return (T) item.components().get(type);
	}

	@Override
	public boolean has(DataComponentType<?> type) { return get(type) != null; }

	@SuppressWarnings("unchecked")
	public <T> T set(DataComponentType<T> type, T value) {
		T previous = (T) get(type);
		// A value equal to the item's default stays in the patch in this stub, so the codecs write
		// it; Minecraft drops such a value from the patch.
		patch.put(type, value);
		return previous;
	}

	@SuppressWarnings("unchecked")
	public <T> T remove(DataComponentType<? extends T> type) {
		T previous = (T) get(type);
		patch.put(type, null);
		return previous;
	}

	// names
	public Component getHoverName() {
		Component custom = get(DataComponents.CUSTOM_NAME);
		if (custom != null) return custom;
		Component name = get(DataComponents.ITEM_NAME);
		return name != null ? name : getItem().getName(this);
	}


	// durability
	public net.minecraft.world.item.enchantment.ItemEnchantments getEnchantments() {
		return getOrDefault(DataComponents.ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
	}
	/** Called for each carried stack every player tick; the item acts only on the server. */
	public void inventoryTick(Level level, net.minecraft.world.entity.Entity owner, net.minecraft.world.entity.EquipmentSlot slot) {
		if (!isEmpty() && level instanceof net.minecraft.server.level.ServerLevel server) getItem().inventoryTick(this, server, owner, slot);
	}

	/**
	 * This stub does not also require a DAMAGE component, which Minecraft's check does.
	 */
	public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE); }
	public int getDamageValue() { return getOrDefault(DataComponents.DAMAGE, 0); }
	/**
	 * This stub clamps only at zero; Minecraft also caps the value at getMaxDamage().
	 */
	public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, damage)); }
	public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

	// use
	public InteractionResult use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

	// comparisons
	public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		if (!a.is(b.getItem())) return false;
		if (a.isEmpty() && b.isEmpty()) return true;
		return componentsEqual(a, b);
	}

	public static boolean matches(ItemStack a, ItemStack b) {
		if (a == b) return true;
		return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
	}

	private static boolean componentsEqual(ItemStack a, ItemStack b) {
		Set<DataComponentType<?>> keys = new java.util.HashSet<>(a.getComponents().keySet());
		keys.addAll(b.getComponents().keySet());
		for (DataComponentType<?> k : keys) if (!Objects.equals(a.get(k), b.get(k))) return false;
		return true;
	}

	@Override
	public String toString() { return getCount() + " " + getItem(); }

	/** Encodes each set component under its registry id through its own codec. */
	private static final class ComponentsCodec implements Codec<Map<DataComponentType<?>, Object>> {
		@SuppressWarnings({"unchecked", "rawtypes"})
		@Override
		public <T> DataResult<T> encode(Map<DataComponentType<?>, Object> input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
			java.util.List<com.mojang.datafixers.util.Pair<T, T>> entries = new java.util.ArrayList<>();
			for (Map.Entry<DataComponentType<?>, Object> e : input.entrySet()) {
				DataComponentType type = e.getKey();
				Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
				if (type.codec() == null || id == null) continue;
				String key = e.getValue() == null ? "!" + id : id.toString();
				T value = e.getValue() == null ? ops.createMap(java.util.stream.Stream.empty()) : (T) type.codec().encodeStart(ops, e.getValue()).getOrThrow();
				entries.add(com.mojang.datafixers.util.Pair.of(ops.createString(key), value));
			}
			return DataResult.success(ops.createMap(entries.stream()));
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		@Override
		public <T> DataResult<com.mojang.datafixers.util.Pair<Map<DataComponentType<?>, Object>, T>> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
			return ops.getMapValues(input).flatMap(stream -> {
				Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
				for (var pair : stream.toList()) {
					String key = ops.getStringValue(pair.getFirst()).getOrThrow();
					boolean removed = key.startsWith("!");
					DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(removed ? key.substring(1) : key));
					if (type == null || type.codec() == null) return DataResult.error(() -> "Unknown component " + key);
					out.put(type, removed ? null : type.codec().parse(ops, pair.getSecond()).getOrThrow());
				}
				return DataResult.success(com.mojang.datafixers.util.Pair.of(out, ops.empty()));
			});
		}
	}
}
