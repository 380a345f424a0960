/*
 * Server-wide saved data holding one PlayerSoulData per player UUID, kept in the overworld's data
 * storage so it persists with the world. ENTRY_CODEC turns the map into a list of entries and
 * back, mapping null fields to absent ones. getOrAssign creates a record on first need, with a
 * random soul that preferably no active player holds. put and getOrAssign call setDirty so their
 * changes are saved.
 */
package nl.jalneria.souls.soul;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.config.SoulsConfig;

public class SoulState extends SavedData {

    /**
     * Each nullable field is encoded through Optional.ofNullable and decoded back with
     * orElse(null); every other field is required, so an entry missing one of them is a decode
     * error.
     */
    private static final Codec<PlayerSoulData> ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.CODEC.fieldOf("player").forGetter(PlayerSoulData::player),
            Codec.STRING.fieldOf("soulId").forGetter(PlayerSoulData::soulId),
            Codec.INT.fieldOf("lives").forGetter(PlayerSoulData::lives),
            Codec.INT.fieldOf("giftedLives").forGetter(PlayerSoulData::giftedLives),
            Codec.BOOL.fieldOf("eliminated").forGetter(PlayerSoulData::eliminated),
            Codec.BOOL.fieldOf("necroRevived").forGetter(PlayerSoulData::necroRevived),
            Codec.BOOL.fieldOf("sacrificeHeartOutstanding").forGetter(PlayerSoulData::sacrificeHeartOutstanding),
            Codec.STRING.optionalFieldOf("preCorruptionSoulId").forGetter(data -> Optional.ofNullable(data.preCorruptionSoulId())),
            Codec.BOOL.fieldOf("corruptedOriginal").forGetter(PlayerSoulData::corruptedOriginal),
            Codec.INT.fieldOf("corruptionCount").forGetter(PlayerSoulData::corruptionCount),
            UUIDUtil.CODEC.optionalFieldOf("boundPartnerId").forGetter(data -> Optional.ofNullable(data.boundPartnerId())),
            Codec.STRING.optionalFieldOf("preSpecialSoulId").forGetter(data -> Optional.ofNullable(data.preSpecialSoulId())),
            Codec.INT.fieldOf("vigilPenaltyHearts").forGetter(PlayerSoulData::vigilPenaltyHearts),
            Codec.STRING.optionalFieldOf("preSoullessSoulId").forGetter(data -> Optional.ofNullable(data.preSoullessSoulId()))
    ).apply(instance, (player, soulId, lives, giftedLives, eliminated, necroRevived, sacrificeHeartOutstanding, preCorruptionSoulId, corruptedOriginal, corruptionCount, boundPartnerId, preSpecialSoulId, vigilPenaltyHearts, preSoullessSoulId) -> new PlayerSoulData(player, soulId, lives, giftedLives, eliminated, necroRevived, sacrificeHeartOutstanding, preCorruptionSoulId.orElse(null), corruptedOriginal, corruptionCount, boundPartnerId.orElse(null), preSpecialSoulId.orElse(null), vigilPenaltyHearts, preSoullessSoulId.orElse(null))));

    /**
     * Encoding follows HashMap order; on decoding, a later entry for the same player replaces an
     * earlier one.
     */
    public static final Codec<SoulState> CODEC = ENTRY_CODEC.listOf().xmap(SoulState::new, state -> new ArrayList<>(state.data.values()));

    /**
     * SoulState::new here is the no-arg constructor, used when no saved data exists yet.
     */
    public static final SavedDataType<SoulState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("souls", "souls"),
            SoulState::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private final Map<UUID, PlayerSoulData> data = new HashMap<>();
    private final Random random = new Random();

    public SoulState() {
    }

    private SoulState(List<PlayerSoulData> entries) {
        for (PlayerSoulData entry : entries) {
            data.put(entry.player(), entry);
        }
    }

    public static SoulState get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // Always the overworld, so every dimension shares one instance; computeIfAbsent returns
        // the loaded or cached state, or creates an empty one.
        return overworld.getDataStorage().computeIfAbsent(TYPE);
    }

    public PlayerSoulData get(UUID player) {
        return data.get(player);
    }

    public Collection<PlayerSoulData> all() {
        // A live view of the map's values, not a snapshot.
        return data.values();
    }

    public PlayerSoulData getOrAssign(UUID player) {
        PlayerSoulData existing = data.get(player);
        if (existing != null) {
            return existing;
        }

        SoulType soul = pickRandomUnusedSoul();
        // A new player starts with the configured maximum lives, no gifted lives, every flag
        // false, every nullable field null and both counters at 0.
        PlayerSoulData created = new PlayerSoulData(player, soul.id(), SoulsConfig.get().maxLives, 0, false, false, false, null, false, 0, null, null, 0, null);
        data.put(player, created);
        setDirty();
        return created;
    }

    public void put(PlayerSoulData value) {
        data.put(value.player(), value);
        setDirty();
    }

    public SoulType pickRandomUnusedSoul() {
        // First choice: souls not held by any player who is still in play.
        Set<String> usedByActive = data.values().stream()
                .filter(entry -> !entry.eliminated())
                .map(PlayerSoulData::soulId)
                .collect(Collectors.toSet());

        List<SoulType> available = SoulRegistry.RANDOMIZABLE.stream()
                .filter(soul -> !usedByActive.contains(soul.id()))
                .toList();

        if (available.isEmpty()) {
            Set<String> usedByAnyone = data.values().stream()
                    .map(PlayerSoulData::soulId)
                    .collect(Collectors.toSet());
            available = SoulRegistry.RANDOMIZABLE.stream()
                    .filter(soul -> !usedByAnyone.contains(soul.id()))
                    .toList();
        }

        // Last resort: the whole pool, souls in use included. For example, 16 active players
        // holding all 16 pool souls force a reuse.
        if (available.isEmpty()) {
            Souls.LOGGER.warn("Soul pool exhausted ({} assigned souls); a soul will be reused.", data.size());
            available = SoulRegistry.RANDOMIZABLE;
        }

        // A uniform pick; the list is never empty here, because RANDOMIZABLE has 16 entries.
        return available.get(random.nextInt(available.size()));
    }
}
