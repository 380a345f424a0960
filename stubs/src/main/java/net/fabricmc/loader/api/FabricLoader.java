// Stand-in for Fabric Loader's FabricLoader (not served): config folder, loaded mods and entrypoints of fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path configDir = Path.of("config");
    private final Set<String> loadedMods = new HashSet<>();
    private final Map<String, Object> entrypointInstances = new HashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The config folder (default: ./config); read by classes when they load, so set it first. */
    public Path getConfigDir() {
        return configDir;
    }

    public void setConfigDir(Path dir) {
        this.configDir = dir;
    }

    /**
     * This is true only for ids passed to setModLoaded, whereas Fabric Loader answers from the
     * mods it found.
     */
    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }

    public void setModLoaded(String id, boolean loaded) {
        if (loaded) loadedMods.add(id);
        else loadedMods.remove(id);
    }

    /** Every fabric.mod.json on the class path: each mod's metadata, as the loader reads it. */
    public List<JsonObject> modFiles() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            Enumeration<URL> files = Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not read fabric.mod.json", e);
        }
        return mods;
    }

    /** Instances of the classes every fabric.mod.json on the class path names under key (one instance per class). */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : modFiles()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                // An object entry's adapter key is ignored, and value must name a class with a
                // no-argument constructor, unlike Fabric Loader, which also accepts Class::member.
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                result.add(type.cast(instance(name)));
            }
        }
        return result;
    }

    private Object instance(String className) {
        return entrypointInstances.computeIfAbsent(className, name -> {
            try {
                return Class.forName(name, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create entrypoint " + name, e);
            }
        });
    }
}
