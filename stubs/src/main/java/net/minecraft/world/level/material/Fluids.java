// Stand-in for Minecraft's Fluids (not served).
package net.minecraft.world.level.material;

/**
 * Lacks Minecraft's flowing water and flowing lava.
 */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final FlowingFluid WATER = new FlowingFluid("water");
    public static final FlowingFluid LAVA = new FlowingFluid("lava");

    private Fluids() {}
}
