// Stand-in for Minecraft's StructureTemplateManager (not served): templates by id; one that was never made is missing.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class StructureTemplateManager {
    private final Map<Identifier, StructureTemplate> structures = new HashMap<>();

    /** The stand-in reads no .nbt files: only templates made through getOrCreate exist. */
    public Optional<StructureTemplate> get(Identifier id) { return Optional.ofNullable(structures.get(id)); }
    public StructureTemplate getOrCreate(Identifier id) { return structures.computeIfAbsent(id, k -> new StructureTemplate()); }
    public void remove(Identifier id) { structures.remove(id); }
}
