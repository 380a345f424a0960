/*
 * Stores one integer per world in the overworld's saved data. get loads it or creates it, and the
 * setter marks it for writing back when the world saves.
 */
package nl.jalneria.souls.soul;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persists the max-lives value that was last applied, so a later change to
 * the configured value can be detected. {@link #UNSET} means none was applied yet.
 */
public class LifeConfigState extends SavedData {
    public static final int UNSET = -1;

    /**
     * A save without the "lastAppliedMaxLives" field decodes to UNSET, so empty or older data
     * reads as "nothing applied yet".
     */
    public static final Codec<LifeConfigState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("lastAppliedMaxLives", UNSET)
                    .forGetter(s -> s.lastAppliedMaxLives)
    ).apply(i, LifeConfigState::new));

    public static final SavedDataType<LifeConfigState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("souls", "souls_life_config"),
            LifeConfigState::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private int lastAppliedMaxLives = UNSET;

    public LifeConfigState() {
    }

    private LifeConfigState(int lastAppliedMaxLives) {
        this.lastAppliedMaxLives = lastAppliedMaxLives;
    }

    public static LifeConfigState get(MinecraftServer server) {
        // computeIfAbsent returns the stored instance, or builds one with the no-argument
        // constructor (value UNSET); every dimension reads this one overworld copy.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public int getLastAppliedMaxLives() {
        return lastAppliedMaxLives;
    }

    public void setLastAppliedMaxLives(int value) {
        this.lastAppliedMaxLives = value;
        // Without setDirty, the new value would stay in memory and not be written on save.
        this.setDirty();
    }
}
