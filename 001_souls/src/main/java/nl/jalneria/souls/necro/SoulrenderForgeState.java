/*
 * Keeps one server-wide forged flag as saved data in the overworld's storage, together with a miss
 * counter that is not persisted. Scans call markForged or markSeen when the soulrender is found
 * and markMissingAndMaybeRelease when it is not. The flag clears only after enough consecutive
 * misses.
 */
package nl.jalneria.souls.necro;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class SoulrenderForgeState extends SavedData {
    /**
     * Only forged is encoded, and it defaults to false when absent. missingScans therefore
     * restarts at 0 after every load.
     */
    public static final Codec<SoulrenderForgeState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("forged", false).forGetter(SoulrenderForgeState::isForged)
    ).apply(i, forged -> {
        SoulrenderForgeState s = new SoulrenderForgeState();
        s.forged = forged;
        return s;
    }));

    /**
     * The no-argument constructor supplies a fresh unforged state, and the codec is used when a
     * saved one exists.
     */
    public static final SavedDataType<SoulrenderForgeState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("souls", "soulrender_forge"),
            SoulrenderForgeState::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private boolean forged = false;
    private transient int missingScans = 0;

    public static SoulrenderForgeState get(MinecraftServer server) {
        // Always reads the overworld's storage, so callers in any dimension share the same
        // instance.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isForged() {
        return forged;
    }

    /**
     * Resets the miss count on every call, but marks the data dirty only on the false-to-true
     * change, so repeated calls trigger no extra saves.
     */
    public void markForged() {
        missingScans = 0;
        if (!forged) {
            forged = true;
            setDirty();
        }
    }

    public void markSeen() {
        missingScans = 0;
    }

    // Counts a scan without the soulrender; after graceScans misses the forged flag is cleared.
    public boolean markMissingAndMaybeRelease(int graceScans) {
        // When not forged, the counter is left untouched and nothing is released.
        if (!forged) {
            return false;
        }
        missingScans++;
        // With graceScans = 3, the first two misses return false and the third clears the flag and
        // returns true. A value of 0 or 1 releases on the first miss.
        if (missingScans >= graceScans) {
            forged = false;
            missingScans = 0;
            setDirty();
            return true;
        }
        return false;
    }
}
