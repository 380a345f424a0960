// Stand-in for Minecraft's FlintAndSteelItem (not served): the fire starter (lighting fire is not modelled).
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) { super(properties); }
}
