// Stand-in for Minecraft's FlowingFluid (not served): water and lava.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    FlowingFluid(String name) { super(name); }
}
