// Stand-in for Minecraft's DimensionDataStorage (not served): a level's saved data, written to NBT through each type's codec and read back.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);

    private record Loaded<T extends SavedData>(SavedDataType<T> type, T data) {
        void save(Map<Identifier, CompoundTag> files) {
            type.codec().encodeStart(NbtOps.INSTANCE, data)
                    .ifSuccess(tag -> {
                        CompoundTag file = new CompoundTag();
                        file.put("data", tag);
                        files.put(type.id(), file);
                    })
                    .ifError(e -> LOGGER.error("Could not save data {}: {}", type.id(), e.message()));
        }
    }

    /** Stands in for the data folder: one saved file (a {data: ...} compound) per id. Can be kept across a restart. */
    private final Map<Identifier, CompoundTag> files;
    private final Map<Identifier, Loaded<?>> cache = new LinkedHashMap<>();

    public DimensionDataStorage() {
        this(new HashMap<>());
    }

    public DimensionDataStorage(Map<Identifier, CompoundTag> files) {
        this.files = files;
    }

    public Map<Identifier, CompoundTag> files() {
        return files;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    /** The data of this type, read from its saved file on first use; null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        Loaded<?> cached = cache.get(type.id());
        if (cached != null) return (T) cached.data();
        CompoundTag file = files.get(type.id());
        if (file == null || !file.contains("data")) return null;
        T data = type.codec().parse(NbtOps.INSTANCE, file.get("data"))
                .resultOrPartial(e -> LOGGER.error("Failed to load saved data {}: {}", type.id(), e)).orElse(null);
        if (data != null) set(type, data);
        return data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), new Loaded<>(type, data));
    }

    /** Writes every dirty data through its codec into its file and clears its dirty flag. */
    public void saveAndJoin() {
        for (Loaded<?> loaded : cache.values()) {
            if (loaded.data().isDirty()) {
                loaded.save(files);
                loaded.data().setDirty(false);
            }
        }
    }
}
