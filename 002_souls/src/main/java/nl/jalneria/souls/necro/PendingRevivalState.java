/*
 * Stores at most one pending revival location per player, as a dimension key plus block position,
 * in the overworld's saved data. set records or replaces the location taken from the given level,
 * and take removes and returns it, so each location is handed out once. The map is saved as a flat
 * list of player/dimension/position entries and rebuilt on load.
 */
package nl.jalneria.souls.necro;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Remembers a pending revival position (dimension and block) per player until it is taken. Persisted on the
 * overworld's level data so it survives restarts.
 */
public class PendingRevivalState extends SavedData {

    /**
     * Value handed back by take; it carries the dimension key, not the level object, so the caller
     * resolves the level itself.
     */
    public record Pending(ResourceKey<Level> dimension, BlockPos pos) {}

    /**
     * Serial form of one pending entry, flattening the player key and the Pending fields together.
     */
    private record Stored(UUID player, ResourceKey<Level> dimension, BlockPos pos) {
        private static final Codec<Stored> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("player").forGetter(Stored::player),
                Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(Stored::dimension),
                BlockPos.CODEC.fieldOf("pos").forGetter(Stored::pos)
        ).apply(i, Stored::new));
    }

    /**
     * Rebuilds the map from the list; a player listed twice keeps the later entry.
     */
    public static final Codec<PendingRevivalState> CODEC = Stored.CODEC.listOf().xmap(list -> {
        PendingRevivalState state = new PendingRevivalState();
        for (Stored s : list) {
            state.pending.put(s.player(), new Pending(s.dimension(), s.pos()));
        }
        return state;
    }, state -> {
        List<Stored> list = new ArrayList<>();
        // Order of the saved list follows HashMap iteration and is not stable.
        state.pending.forEach((player, p) -> list.add(new Stored(player, p.dimension(), p.pos())));
        return list;
    });

    public static final SavedDataType<PendingRevivalState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("souls", "pending_revival"),
            PendingRevivalState::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private final Map<UUID, Pending> pending = new HashMap<>();

    public static PendingRevivalState get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public void set(UUID playerId, ServerLevel world, BlockPos pos) {
        // A second set for the same player replaces the earlier location.
        pending.put(playerId, new Pending(world.dimension(), pos));
        setDirty();
    }

    public Pending take(UUID playerId) {
        // Remove-and-return makes take one-shot: a second call returns null, as does a call for a
        // player with nothing pending.
        Pending value = pending.remove(playerId);
        // Marks dirty only when an entry was removed, so taking from an empty slot does not force
        // a save.
        if (value != null) {
            setDirty();
        }
        return value;
    }
}
