// Stand-in for Minecraft's Fluid (not served): a fluid type with its default state.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final FluidState defaultState;

    protected Fluid(String name) { this.name = name; this.defaultState = new FluidState(this); }

    public FluidState defaultFluidState() { return defaultState; }
    public boolean isSame(Fluid other) { return other == this; }
    @Override public String toString() { return name; }
}
