// Stand-in for Minecraft's Blocks (not served): the vanilla blocks the mod and the stand-in world use.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

/**
 * Only a few vanilla blocks are registered, keeping little beyond strength, sound, light and
 * collision; unlike Minecraft, none requires the correct tool for drops.
 */
public final class Blocks {
    public static final Block AIR = register("air", Block::new, props().air().noCollision().replaceable());
    public static final Block STONE = register("stone", Block::new, props().strength(1.5f, 6.0f));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, props().strength(0.6f));
    public static final Block DIRT = register("dirt", Block::new, props().strength(0.5f));
    public static final Block COBBLESTONE = register("cobblestone", Block::new, props().strength(2.0f, 6.0f));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Block::new, props().strength(2.0f, 6.0f));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, props().strength(2.0f, 3.0f).sound(SoundType.WOOD));
    /**
     * Plain blocks here, whereas Minecraft builds the log as a rotated pillar with an axis
     * property and the leaves as a leaves block.
     */
    public static final Block OAK_LOG = register("oak_log", Block::new, props().strength(2.0f).sound(SoundType.WOOD));
    public static final Block OAK_LEAVES = register("oak_leaves", Block::new, props().strength(0.2f).noOcclusion());
    public static final Block BEDROCK = register("bedrock", Block::new, props().strength(-1.0f, 3600000.0f));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), props().noCollision().replaceable());
    /**
     * Lava gives off no light here; Minecraft's lava has light level 15.
     */
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), props().noCollision().replaceable());
    public static final Block OBSIDIAN = register("obsidian", Block::new, props().strength(50.0f, 1200.0f));
    public static final Block NETHERRACK = register("netherrack", Block::new, props().strength(0.4f).sound(SoundType.NETHERRACK));
    public static final Block SOUL_SAND = register("soul_sand", Block::new, props().strength(0.5f).sound(SoundType.SOUL_SAND));
    public static final Block SOUL_SOIL = register("soul_soil", Block::new, props().strength(0.5f).sound(SoundType.SOUL_SOIL));
    public static final Block SHROOMLIGHT = register("shroomlight", Block::new, props().strength(1.0f).lightLevel(s -> 15));
    public static final Block BLACKSTONE = register("blackstone", Block::new, props().strength(1.5f, 6.0f));
    public static final Block DEEPSLATE = register("deepslate", Block::new, props().strength(3.0f, 6.0f).sound(SoundType.DEEPSLATE));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", Block::new, props().strength(3.5f, 6.0f).sound(SoundType.DEEPSLATE));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", Block::new, props().strength(3.5f, 6.0f).sound(SoundType.DEEPSLATE));
    public static final Block SOUL_LANTERN = register("soul_lantern", LanternBlock::new, props().strength(3.5f).sound(SoundType.LANTERN).lightLevel(s -> 10).noOcclusion());
    public static final Block BARREL = register("barrel", BarrelBlock::new, props().strength(2.5f).sound(SoundType.WOOD));
    public static final Block END_PORTAL = register("end_portal", Block::new, props().noCollision().lightLevel(s -> 15).strength(-1.0f, 3600000.0f));
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", EndPortalFrameBlock::new, props().lightLevel(s -> 1).strength(-1.0f, 3600000.0f));
    public static final Block END_STONE = register("end_stone", Block::new, props().strength(3.0f, 9.0f));
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", Block::new, props().strength(3.0f, 9.0f));

    private Blocks() {}

    private static BlockBehaviour.Properties props() { return BlockBehaviour.Properties.of(); }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key.identifier(), factory.apply(properties.setId(key)));
    }
}
