// Stand-in for the game's loaded tag data (no single Minecraft class): ids per tag, read from data/<ns>/tags/<registry>/<path>.json on the classpath, plus the few vanilla tags the stand-in world uses.
package net.minecraft.tags;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;

public final class TagContents {
    /**
     * Each holds only the entries listed, far fewer than the game's tags; logs here has only
     * oak_log.
     */
    private static final Map<String, Set<String>> VANILLA = Map.of(
            "block/minecraft:logs", Set.of("minecraft:oak_log"),
            "block/minecraft:leaves", Set.of("minecraft:oak_leaves"),
            "block/minecraft:planks", Set.of("minecraft:oak_planks"),
            "block/minecraft:enderman_holdable", Set.of("minecraft:dirt", "minecraft:grass_block"));
    private static final Map<String, Set<String>> LOADED = new ConcurrentHashMap<>();

    private TagContents() {}

    public static <T> boolean contains(TagKey<T> tag, Identifier id) {
        return id != null && members(tag.registry().identifier().getPath(), tag.location()).contains(id.toString());
    }

    private static Set<String> members(String registry, Identifier tag) {
        String key = registry + "/" + tag;
        Set<String> cached = LOADED.get(key);
        if (cached != null) return cached;
        Set<String> out = new HashSet<>(VANILLA.getOrDefault(key, Set.of()));
        String path = "data/" + tag.getNamespace() + "/tags/" + registry + "/" + tag.getPath() + ".json";
        // Reads only the first matching file on the classpath, where the game merges that tag's
        // file from every data pack.
        try (InputStream in = TagContents.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("values")) {
                    String entry = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                    if (entry.startsWith("#")) out.addAll(members(registry, Identifier.parse(entry.substring(1))));
                    else out.add(Identifier.parse(entry).toString());
                }
            }
        } catch (java.io.IOException ex) {
            throw new IllegalStateException("Cannot read tag " + path, ex);
        }
        LOADED.put(key, Set.copyOf(out));
        return LOADED.get(key);
    }
}
