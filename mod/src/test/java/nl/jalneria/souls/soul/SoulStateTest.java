/*
 * Checks that the soul store survives a save and load: a record assigned on demand and one built
 * with every field set are saved through the data storage and read back equal from its files.
 */
package nl.jalneria.souls.soul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.UUID;

import net.minecraft.world.level.storage.DimensionDataStorage;
import org.junit.jupiter.api.Test;

class SoulStateTest {
    @Test
    void soulStateComesBackEqualAfterSaveAndLoad() {
        DimensionDataStorage storage = new DimensionDataStorage();
        SoulState state = storage.computeIfAbsent(SoulState.TYPE);
        PlayerSoulData plain = state.getOrAssign(UUID.randomUUID());
        PlayerSoulData full = new PlayerSoulData(UUID.randomUUID(), "hate", 2, 1, true, true, true, "love", true, 3, plain.player(), "hope", 2, "fear");
        state.put(full);

        storage.saveAndJoin();
        assertFalse(state.isDirty());
        // A new storage built over the saved files reads them again, so the equality checks below
        // test the stored form and not the same objects in memory.
        SoulState loaded = new DimensionDataStorage(storage.files()).get(SoulState.TYPE);

        assertEquals(2, loaded.all().size());
        assertEquals(plain, loaded.get(plain.player()));
        assertEquals(full, loaded.get(full.player()));
    }
}
