// Stand-in for Minecraft's Items (not served): the vanilla items the mod names (and the default rare-item pool), registered by id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
	private Items() {
	}

	public static final Item AIR = register("air", new Item.Properties());
	public static final Item BLAZE_ROD = register("blaze_rod", new Item.Properties());
	public static final Item BONE = register("bone", new Item.Properties());
	public static final Item FEATHER = register("feather", new Item.Properties());
	public static final Item GHAST_TEAR = register("ghast_tear", new Item.Properties());
	public static final Item GLOW_INK_SAC = register("glow_ink_sac", new Item.Properties());
	public static final Item GUNPOWDER = register("gunpowder", new Item.Properties());
	public static final Item INK_SAC = register("ink_sac", new Item.Properties());
	public static final Item LEATHER = register("leather", new Item.Properties());
	public static final Item MAGMA_CREAM = register("magma_cream", new Item.Properties());
	public static final Item NETHER_STAR = register("nether_star", new Item.Properties());
	public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", new Item.Properties());
	public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals", new Item.Properties());
	public static final Item PRISMARINE_SHARD = register("prismarine_shard", new Item.Properties());
	public static final Item RABBIT_FOOT = register("rabbit_foot", new Item.Properties());
	public static final Item RABBIT_HIDE = register("rabbit_hide", new Item.Properties());
	public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties());
	public static final Item SLIME_BALL = register("slime_ball", new Item.Properties());
	public static final Item SPIDER_EYE = register("spider_eye", new Item.Properties());
	public static final Item STICK = register("stick", new Item.Properties());
	public static final Item STRING = register("string", new Item.Properties());
	public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item.Properties());
	public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1));
	public static final Item WRITABLE_BOOK = register("writable_book", new Item.Properties().stacksTo(1));
	public static final Item WRITTEN_BOOK = register("written_book", new Item.Properties().stacksTo(1));
	public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1));
	public static final Item SPLASH_POTION = register("splash_potion", new Item.Properties().stacksTo(1));
	public static final Item END_CRYSTAL = register("end_crystal", new Item.Properties());
	public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties().stacksTo(16));
	public static final Item SNOWBALL = register("snowball", new Item.Properties().stacksTo(16));
	public static final Item BOW = register("bow", new Item.Properties().durability(384));
	public static final Item CROSSBOW = register("crossbow", new Item.Properties().durability(465));
	public static final Item GOLDEN_SWORD = register("golden_sword", new Item.Properties().durability(32));
	public static final Item TRIDENT = register("trident", new Item.Properties().durability(250));
	public static final Item MACE = register("mace", new Item.Properties().durability(500));
	public static final Item ELYTRA = register("elytra", new Item.Properties().durability(432));
	public static final Item NETHERITE_SWORD = register("netherite_sword", new Item.Properties().durability(2031));
	public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item.Properties().durability(2031));
	public static final Item NETHERITE_AXE = register("netherite_axe", new Item.Properties().durability(2031));
	public static final Item NETHERITE_SHOVEL = register("netherite_shovel", new Item.Properties().durability(2031));
	public static final Item NETHERITE_HOE = register("netherite_hoe", new Item.Properties().durability(2031));
	public static final Item NETHERITE_HELMET = register("netherite_helmet", new Item.Properties().durability(407));
	public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", new Item.Properties().durability(592));
	public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", new Item.Properties().durability(555));
	public static final Item NETHERITE_BOOTS = register("netherite_boots", new Item.Properties().durability(481));
	public static final Item MUSIC_DISC_13 = register("music_disc_13", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_CAT = register("music_disc_cat", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_BLOCKS = register("music_disc_blocks", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_CHIRP = register("music_disc_chirp", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_FAR = register("music_disc_far", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_MALL = register("music_disc_mall", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_MELLOHI = register("music_disc_mellohi", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_STAL = register("music_disc_stal", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_STRAD = register("music_disc_strad", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_WARD = register("music_disc_ward", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_11 = register("music_disc_11", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_WAIT = register("music_disc_wait", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_OTHERSIDE = register("music_disc_otherside", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_5 = register("music_disc_5", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_PIGSTEP = register("music_disc_pigstep", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_RELIC = register("music_disc_relic", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_CREATOR = register("music_disc_creator", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_CREATOR_MUSIC_BOX = register("music_disc_creator_music_box", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item MUSIC_DISC_PRECIPICE = register("music_disc_precipice", new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	public static final Item DRAGON_EGG = register("dragon_egg", new Item.Properties());
	public static final Item HEAVY_CORE = register("heavy_core", new Item.Properties());
	/**
	 * FlintAndSteelItem adds nothing to Item in this stub, so using it on a block gives PASS; in
	 * Minecraft it sets fire and wears down.
	 */
	public static final Item FLINT_AND_STEEL = Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace("flint_and_steel"),
			new FlintAndSteelItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace("flint_and_steel"))).durability(64)));
	public static final Item SOUL_LANTERN = registerBlock(Blocks.SOUL_LANTERN);
	public static final Item ENDER_EYE = Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace("ender_eye"),
			new EnderEyeItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace("ender_eye")))));

	/**
	 * This stub builds a plain Item whose use hooks give PASS; in Minecraft items such as BOW,
	 * ENDER_PEARL and TRIDENT have their own classes that act on use.
	 */
	private static Item register(String name, Item.Properties properties) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
		return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
	}

	/** The item form of a block, under the block's id. */
	private static Item registerBlock(Block block) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, BuiltInRegistries.BLOCK.getKey(block));
		return Registry.register(BuiltInRegistries.ITEM, key, new BlockItem(block, new Item.Properties().setId(key)));
	}
}
