// Stand-in for Minecraft's BlockSetType (not served): names a set of button/door sounds.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name) {
    public static final BlockSetType STONE = new BlockSetType("stone");
    public static final BlockSetType OAK = new BlockSetType("oak");
    public static final BlockSetType IRON = new BlockSetType("iron");
}
