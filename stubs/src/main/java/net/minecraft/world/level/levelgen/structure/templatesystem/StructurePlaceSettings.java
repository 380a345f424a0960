// Stand-in for Minecraft's StructurePlaceSettings (not served): the processors to run when placing a template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

public class StructurePlaceSettings {
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings addProcessor(StructureProcessor processor) { processors.add(processor); return this; }
    public StructurePlaceSettings clearProcessors() { processors.clear(); return this; }
    public List<StructureProcessor> getProcessors() { return processors; }
}
