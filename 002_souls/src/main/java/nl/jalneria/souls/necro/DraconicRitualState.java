/*
 * Holds a single server-wide claim on the Draconic Revival ritual as a nullable player UUID stored
 * in the overworld's saved data. claim succeeds only when the lock is free and release frees it
 * unconditionally. The holder is never exposed, so who owns the claim cannot be read back through
 * this class.
 */
package nl.jalneria.souls.necro;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persistent server-wide lock for the Draconic Revival ritual. Only one player may hold the claim on a server at a
 * time.
 */
public class DraconicRitualState extends SavedData {

    /**
     * Stored as an optional field; missing means unclaimed (null) on load, and a null holder is
     * simply left out on save.
     */
    public static final Codec<DraconicRitualState> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.optionalFieldOf("claimedBy").forGetter(s -> Optional.ofNullable(s.claimedBy))
    ).apply(i, claimedBy -> {
        DraconicRitualState state = new DraconicRitualState();
        state.claimedBy = claimedBy.orElse(null);
        return state;
    }));

    public static final SavedDataType<DraconicRitualState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("souls", "draconic_ritual"),
            DraconicRitualState::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private UUID claimedBy;

    public static DraconicRitualState get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isClaimed() {
        return claimedBy != null;
    }

    public void claim(UUID playerId) {
        // Ignores the call when already claimed and reports nothing, so a caller must consult
        // isClaimed to know whether it got the lock.
        if (claimedBy == null) {
            claimedBy = playerId;
            setDirty();
        }
    }

    public void release() {
        // Frees the lock regardless of who claimed it; setDirty runs only on a real change.
        if (claimedBy != null) {
            claimedBy = null;
            setDirty();
        }
    }
}
