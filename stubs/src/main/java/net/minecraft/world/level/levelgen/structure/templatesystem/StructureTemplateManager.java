// Stand-in for Minecraft's StructureTemplateManager (not served): templates by id, read from
// data/<namespace>/structure/<path>.nbt on the class path (the mods' data).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;

public class StructureTemplateManager {
    private final Map<Identifier, Optional<StructureTemplate>> structures = new HashMap<>();

    /** The template, read once from its .nbt file; empty when there is none. */
    public Optional<StructureTemplate> get(Identifier id) { return structures.computeIfAbsent(id, StructureTemplateManager::load); }

    private static Optional<StructureTemplate> load(Identifier id) {
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            StructureTemplate template = new StructureTemplate();
            template.load(NbtIo.readCompressed(in));
            return Optional.of(template);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read structure " + path, e);
        }
    }
}
