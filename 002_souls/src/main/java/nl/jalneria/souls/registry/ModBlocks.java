/*
 * Creates and registers the mod's blocks, each with a matching block item under the same
 * identifier, as soon as the class loads, because every block is built inside a static field
 * initializer. Per-soul lanterns are made in a loop over the soul registry and kept in an id-keyed
 * map that two helpers search in both directions. Block entity types stay unset until init() runs;
 * by then the blocks they bind to exist, since calling init() first runs every static initializer.
 */
package nl.jalneria.souls.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.PushReaction;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.block.SoulAltarBlock;
import nl.jalneria.souls.block.SoulAltarBlockEntity;
import nl.jalneria.souls.block.SoulAltarDeactivatedBlock;
import nl.jalneria.souls.block.SoulAltarDeactivatedBlockEntity;
import nl.jalneria.souls.block.SoulDustBlock;
import nl.jalneria.souls.block.SoulLecternBlock;
import nl.jalneria.souls.block.SoulLecternBlockEntity;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulType;

public final class ModBlocks {

    /**
     * Builds the block registry key that each Properties must carry through setId; it uses the
     * same path registerBlock registers under, and the two must agree.
     */
    private static ResourceKey<Block> blockKey(String path) {
        return ResourceKey.create(Registries.BLOCK, Souls.id(path));
    }

    /**
     * A hardness of -1 makes the altar unbreakable by hand and the huge resistance keeps
     * explosions from removing it; light follows the LIT state, 15 when lit and 7 otherwise.
     */
    public static final SoulAltarBlock SOUL_ALTAR = registerBlock("soul_altar", new SoulAltarBlock(
            BlockBehaviour.Properties.of()
                    .setId(blockKey("soul_altar"))
                    .strength(-1.0f, 3600000.0f)
                    .lightLevel(state -> state.getValue(SoulAltarBlock.LIT) ? 15 : 7)));

    /**
     * No collision and instant breaking let entities walk through the dust and any hit remove it;
     * it gives light level 12 only while LIT and none otherwise.
     */
    public static final SoulDustBlock SOUL_DUST = registerBlock("soul_dust", new SoulDustBlock(
            BlockBehaviour.Properties.of()
                    .setId(blockKey("soul_dust"))
                    .noCollision()
                    .instabreak()
                    .sound(SoundType.SOUL_SAND)
                    .lightLevel(state -> state.getValue(SoulDustBlock.LIT) ? 12 : 0)));

    /**
     * Shares the altar's unbreakable strength but sets no light level.
     */
    public static final SoulAltarDeactivatedBlock SOUL_ALTAR_DEACTIVATED = registerBlock(
            "soul_altar_deactivated", new SoulAltarDeactivatedBlock(
                    BlockBehaviour.Properties.of()
                            .setId(blockKey("soul_altar_deactivated"))
                            .strength(-1.0F, 3600000.0F)));

    /**
     * noOcclusion stops the lectern from hiding the faces of neighbouring blocks.
     */
    public static final SoulLecternBlock SOUL_LECTERN = registerBlock(
            "soul_lectern", new SoulLecternBlock(
                    BlockBehaviour.Properties.of()
                            .setId(blockKey("soul_lectern"))
                            .strength(2.5F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));

    public static final FenceBlock POLISHED_BLACKSTONE_FENCE = registerBlock(
            "polished_blackstone_fence", new FenceBlock(
                    BlockBehaviour.Properties.of()
                            .setId(blockKey("polished_blackstone_fence"))
                            .requiresCorrectToolForDrops()
                            .strength(2.0F, 6.0F)));

    /**
     * WoodType.OAK supplies the gate's open and close sounds, while the stone sound type sets its
     * step, place and break sounds.
     */
    public static final FenceGateBlock POLISHED_BLACKSTONE_FENCE_GATE = registerBlock(
            "polished_blackstone_fence_gate", new FenceGateBlock(
                    WoodType.OAK,
                    BlockBehaviour.Properties.of()
                            .setId(blockKey("polished_blackstone_fence_gate"))
                            .requiresCorrectToolForDrops()
                            .strength(2.0F, 6.0F)
                            .sound(SoundType.STONE)));

    public static final FenceBlock POLISHED_DEEPSLATE_FENCE = registerBlock(
            "polished_deepslate_fence", new FenceBlock(
                    BlockBehaviour.Properties.of()
                            .setId(blockKey("polished_deepslate_fence"))
                            .requiresCorrectToolForDrops()
                            .strength(3.5F, 6.0F)
                            .sound(SoundType.DEEPSLATE)));

    public static final FenceGateBlock POLISHED_DEEPSLATE_FENCE_GATE = registerBlock(
            "polished_deepslate_fence_gate", new FenceGateBlock(
                    WoodType.OAK,
                    BlockBehaviour.Properties.of()
                            .setId(blockKey("polished_deepslate_fence_gate"))
                            .requiresCorrectToolForDrops()
                            .strength(3.5F, 6.0F)
                            .sound(SoundType.DEEPSLATE)));

    /**
     * The 20 is how many ticks the button stays pressed, one second at 20 ticks per second;
     * PushReaction.DESTROY breaks it when a piston pushes it.
     */
    public static final ButtonBlock POLISHED_DEEPSLATE_BUTTON = registerBlock(
            "polished_deepslate_button", new ButtonBlock(
                    BlockSetType.STONE,
                    20,
                    BlockBehaviour.Properties.of()
                            .setId(blockKey("polished_deepslate_button"))
                            .noCollision()
                            .strength(0.5F)
                            .sound(SoundType.DEEPSLATE)
                            .pushReaction(PushReaction.DESTROY)));

    /**
     * Drops itself only when mined with the correct tool.
     */
    public static final LadderBlock POLISHED_BLACKSTONE_LADDER = registerBlock(
            "polished_blackstone_ladder", new LadderBlock(
                    BlockBehaviour.Properties.of()
                            .setId(blockKey("polished_blackstone_ladder"))
                            .requiresCorrectToolForDrops()
                            .strength(2.0F, 6.0F)
                            .sound(SoundType.STONE)
                            .noOcclusion()));

    public static final LadderBlock POLISHED_DEEPSLATE_LADDER = registerBlock(
            "polished_deepslate_ladder", new LadderBlock(
                    BlockBehaviour.Properties.of()
                            .setId(blockKey("polished_deepslate_ladder"))
                            .requiresCorrectToolForDrops()
                            .strength(3.5F, 6.0F)
                            .sound(SoundType.DEEPSLATE)
                            .noOcclusion()));

    /**
     * Filled when the class loads, after the blocks declared above it are registered; keys are
     * soul ids and values are the lantern blocks.
     */
    public static final Map<String, Block> SOUL_LANTERNS = registerSoulLanterns();

    private static Map<String, Block> registerSoulLanterns() {
        Map<String, Block> map = new LinkedHashMap<>();
        for (SoulType soul : SoulRegistry.ALL) {
            // The soulless type gets no lantern, so its id has no entry and getSoulLantern returns
            // null for it.
            if (soul == SoulRegistry.SOULLESS) continue;
            // A soul id of abc gives the block and item path lantern_abc.
            String path = "lantern_" + soul.id();
            Block lantern = registerBlock(path, new LanternBlock(
                    BlockBehaviour.Properties.of()
                            .setId(blockKey(path))
                            .strength(3.5F)
                            .sound(SoundType.LANTERN)
                            .lightLevel(state -> 10)
                            .noOcclusion()));
            map.put(soul.id(), lantern);
        }
        // The copy is unmodifiable, so callers cannot add or remove lanterns, and its iteration
        // order is not tied to the LinkedHashMap's insertion order.
        return Map.copyOf(map);
    }

    /**
     * Returns null for the soulless type or any soul whose id has no lantern.
     */
    public static Block getSoulLantern(SoulType soul) {
        return SOUL_LANTERNS.get(soul.id());
    }

    /**
     * Reverse lookup by a linear scan over all souls, comparing blocks by identity; for a non-null
     * block that is not one of the lanterns it returns null.
     */
    public static SoulType getLanternSoul(Block block) {
        for (SoulType soul : SoulRegistry.ALL) {
            if (SOUL_LANTERNS.get(soul.id()) == block) {
                return soul;
            }
        }
        return null;
    }

    /**
     * These three stay null until init() registers them, so nothing may read them earlier.
     */
    public static BlockEntityType<SoulAltarBlockEntity> SOUL_ALTAR_BLOCK_ENTITY_TYPE;
    public static BlockEntityType<SoulAltarDeactivatedBlockEntity> SOUL_ALTAR_DEACTIVATED_BLOCK_ENTITY_TYPE;
    public static BlockEntityType<SoulLecternBlockEntity> SOUL_LECTERN_BLOCK_ENTITY_TYPE;

    private ModBlocks() {
    }

    /**
     * Registers one block entity type for each of the altar, deactivated altar and lectern, each
     * bound only to its own block, so a block entity of that type belongs only on that block.
     */
    public static void init() {
        SOUL_ALTAR_BLOCK_ENTITY_TYPE = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Souls.id("soul_altar"),
                FabricBlockEntityTypeBuilder.create(
                        SoulAltarBlockEntity::new,
                        SOUL_ALTAR
                ).build()
        );

        SOUL_ALTAR_DEACTIVATED_BLOCK_ENTITY_TYPE = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Souls.id("soul_altar_deactivated"),
                FabricBlockEntityTypeBuilder.create(
                        SoulAltarDeactivatedBlockEntity::new,
                        SOUL_ALTAR_DEACTIVATED
                ).build()
        );

        SOUL_LECTERN_BLOCK_ENTITY_TYPE = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Souls.id("soul_lectern"),
                FabricBlockEntityTypeBuilder.create(
                        SoulLecternBlockEntity::new,
                        SOUL_LECTERN
                ).build()
        );
    }

    /**
     * Registers the block, then a BlockItem under the same identifier, whose item key is built
     * from that identifier as well. useBlockDescriptionPrefix gives the item the block's
     * translation key. Returns the block itself so each field keeps its concrete type.
     */
    private static <T extends Block> T registerBlock(String path, T block) {
        Identifier id = Souls.id(path);

        Registry.register(BuiltInRegistries.BLOCK, id, block);

        BlockItem blockItem = new BlockItem(
                block,
                new Item.Properties()
                        .setId(ResourceKey.create(Registries.ITEM, id))
                        .useBlockDescriptionPrefix()
        );

        Registry.register(BuiltInRegistries.ITEM, id, blockItem);
        return block;
    }
}
