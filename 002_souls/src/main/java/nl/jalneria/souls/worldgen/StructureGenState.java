package nl.jalneria.souls.worldgen;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persists every recorded structure placement for a world.
 *
 * <p>Each structure id maps to the list of origin positions where that structure was placed.
 * The state is stored as {@code souls:structures} in the overworld's data storage.
 */
public class StructureGenState extends SavedData {

    /**
     * The lists are copied into ArrayLists so that add can append to them, whatever list type the
     * codec decodes.
     */
    public static final Codec<StructureGenState> CODEC = Codec.unboundedMap(Codec.STRING, BlockPos.CODEC.listOf())
            .xmap(map -> {
                StructureGenState state = new StructureGenState();
                map.forEach((key, positions) -> state.placements.put(key, new ArrayList<>(positions)));
                return state;
            }, state -> state.placements);

    public static final SavedDataType<StructureGenState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("souls", "structures"),
            StructureGenState::new,
            CODEC,
            DataFixTypes.LEVEL);

    /** Structure id -> origin positions of every placed structure, in insertion order. */
    private final Map<String, List<BlockPos>> placements = new LinkedHashMap<>();

    public static StructureGenState get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Immutable copy of the recorded origin positions for {@code structureId}, empty if never placed. */
    public List<BlockPos> positions(String structureId) {
        List<BlockPos> list = placements.get(structureId);
        // Returns a copy, so callers cannot change the stored placements.
        return list == null ? List.of() : List.copyOf(list);
    }

    /** How many times {@code structureId} has been placed, derived from the recorded positions. */
    public int count(String structureId) {
        List<BlockPos> list = placements.get(structureId);
        // There is no separate counter. The count is always the list length, and duplicate
        // positions count twice.
        return list == null ? 0 : list.size();
    }

    /** Records a placement of {@code structureId} at {@code pos} and marks the state dirty. */
    public void add(String structureId, BlockPos pos) {
        // The position is copied because callers may pass a mutable position they keep changing.
        placements.computeIfAbsent(structureId, key -> new ArrayList<>()).add(pos.immutable());
        setDirty();
    }
}
