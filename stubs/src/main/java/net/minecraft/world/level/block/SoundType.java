// Stand-in for Minecraft's SoundType (not served): names a block's sound set.
package net.minecraft.world.level.block;

/**
 * Minecraft's SoundType carries volume, pitch and sound events, but this stub holds only a name.
 */
public record SoundType(String name) {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType LANTERN = new SoundType("lantern");
    public static final SoundType SOUL_SAND = new SoundType("soul_sand");
    public static final SoundType SOUL_SOIL = new SoundType("soul_soil");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
    public static final SoundType NETHERRACK = new SoundType("netherrack");
}
