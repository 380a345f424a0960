// Stand-in for Minecraft's StructureProcessor (not served): may change or drop a block while a template is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public abstract class StructureProcessor {
    /** Returns the block to place, or null to skip it. */
    public abstract StructureTemplate.StructureBlockInfo processBlock(StructureTemplate.StructureBlockInfo info);
}
