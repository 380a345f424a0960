package nl.jalneria.souls.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-world persistence for the spawn-structure placer.
 *
 * <p>It remembers whether the startup structure has been placed, its resolved spawn block, and
 * which players have already been welcomed onto it, so the placement and the first-join routing
 * each run once.
 */
public class SpawnStructureState extends SavedData {

    /**
     * The spawn block is optional, so a null value is left out of the save. The welcomed list is
     * loaded back into a set, which collapses any duplicates.
     */
    public static final Codec<SpawnStructureState> CODEC = RecordCodecBuilder.<SpawnStructureState>create(instance -> instance.group(
            Codec.BOOL.fieldOf("placed").forGetter(s -> s.placed),
            BlockPos.CODEC.optionalFieldOf("spawnBlock").forGetter(s -> Optional.ofNullable(s.spawnBlock)),
            UUIDUtil.CODEC.listOf().fieldOf("welcomed").forGetter(s -> new ArrayList<>(s.welcomed))
    ).apply(instance, (placed, spawnBlock, welcomed) -> {
        SpawnStructureState state = new SpawnStructureState();
        state.placed = placed;
        state.spawnBlock = spawnBlock.orElse(null);
        state.welcomed.addAll(welcomed);
        return state;
    }));

    public static final SavedDataType<SpawnStructureState> TYPE =
            new SavedDataType<>(Identifier.fromNamespaceAndPath("souls", "spawn_structure"),
                    SpawnStructureState::new, CODEC, DataFixTypes.LEVEL);

    private boolean placed;
    private BlockPos spawnBlock;
    private final Set<UUID> welcomed = new HashSet<>();

    public static SpawnStructureState get(MinecraftServer server) {
        // Stored in the overworld's data storage, so every dimension shares one state per world.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isPlaced() {
        return placed;
    }

    /** The block new players should start on, or {@code null} if none was found or the structure was never placed. */
    public BlockPos spawnBlock() {
        return spawnBlock;
    }

    public void markPlaced(BlockPos spawnBlock) {
        this.placed = true;
        this.spawnBlock = spawnBlock;
        // Without setDirty the change would not be written on save, and placement would repeat on
        // the next start.
        setDirty();
    }

    /** Returns {@code true} the first time it is called for a player, {@code false} after. */
    public boolean welcomeOnce(UUID playerId) {
        // Set.add returns false for a known player, so the state is only marked dirty when it
        // actually changes.
        if (welcomed.add(playerId)) {
            setDirty();
            return true;
        }
        return false;
    }
}
