/*
 * Stores in the overworld's saved data the UUID of the one player holding the Vigil ritual, or
 * none. claim takes effect only while the ritual is unclaimed and release clears it. Each marks
 * the data dirty only when the value actually changes, so a second claimant cannot replace the
 * first until release runs.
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
 * Tracks which player, if any, has claimed the Vigil ritual.
 */
public class VigilRitualState extends SavedData {
    /**
     * claimedBy is an optional field: it is left out of the save when unclaimed and comes back as
     * null on load.
     */
    public static final Codec<VigilRitualState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        UUIDUtil.CODEC.optionalFieldOf("claimedBy").forGetter(s -> Optional.ofNullable(s.claimedBy))
    ).apply(instance, claimedBy -> {
        VigilRitualState state = new VigilRitualState();
        state.claimedBy = claimedBy.orElse(null);
        return state;
    }));

    public static final SavedDataType<VigilRitualState> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("souls", "vigil_ritual"),
        VigilRitualState::new,
        CODEC,
        DataFixTypes.LEVEL
    );

    private UUID claimedBy;

    public static VigilRitualState get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isClaimed() {
        return claimedBy != null;
    }

    /**
     * Once the ritual is claimed this does nothing, whichever player calls it.
     */
    public void claim(UUID player) {
        if (claimedBy == null) {
            claimedBy = player;
            setDirty();
        }
    }

    /**
     * Clears the claim whoever holds it; there is no player check.
     */
    public void release() {
        if (claimedBy != null) {
            claimedBy = null;
            setDirty();
        }
    }
}
