/*
 * Fixed catalogue of soul types, each with an id, a display name and an RGB colour. The five
 * special souls are named constants so other code can compare them by reference, and RANDOMIZABLE
 * is ALL without them. Lookups scan ALL in list order and return null when nothing matches.
 */
package nl.jalneria.souls.soul;

import java.util.List;

public final class SoulRegistry {

    public static final SoulType DRACONIC_SOUL = new SoulType("draconic_soul", "Draconic Soul", 0x4A0072);
    public static final SoulType CORRUPTED_SOUL = new SoulType("corrupted_soul", "Corrupted Soul", 0x0E5A66);

    public static final SoulType VIGIL_SOUL = new SoulType("vigil_soul", "Vigil Soul", 0xB8F0F0);
    public static final SoulType SOULLESS = new SoulType("soulless", "Soulless", 0xFFFFFF);

    public static final SoulType OMNIPOTENT_SOUL = new SoulType("omnipotent_soul", "Omnipotent", 0xF15BFF);

    /**
     * 21 entries; ModStatusEffects registers one effect per entry, so adding a soul here also adds
     * an effect.
     */
    public static final List<SoulType> ALL = List.of(
            new SoulType("determination", "Determination", 0xFF3B30),
            new SoulType("bravery", "Bravery", 0xFF9500),
            new SoulType("justice", "Justice", 0xFFD60A),
            new SoulType("kindness", "Kindness", 0x34C759),
            new SoulType("patience", "Patience", 0x00C7B7),
            new SoulType("integrity", "Integrity", 0x0A84FF),
            new SoulType("wisdom", "Wisdom", 0x4B0FA8),
            new SoulType("fear", "Fear", 0x7D5FFF),
            new SoulType("compassion", "Compassion", 0xC644FC),
            new SoulType("love", "Love", 0xFF2D78),
            new SoulType("hope", "Hope", 0xD5F61D),
            new SoulType("hopelessness", "Hopelessness", 0x8E8E93),
            new SoulType("hate", "Hate", 0x3C3C40),
            DRACONIC_SOUL,
            CORRUPTED_SOUL,
            VIGIL_SOUL,
            new SoulType("mischief", "Mischief", 0x680F2B),
            SOULLESS,
            OMNIPOTENT_SOUL,
            new SoulType("curiosity", "Curiosity", 0xE564B8),
            new SoulType("ignorance", "Ignorance", 0x3AFFA0)
    );

    /**
     * Leaves 16 souls. The filter compares by reference, which works because ALL holds these exact
     * constant instances.
     */
    public static final List<SoulType> RANDOMIZABLE = ALL.stream()
            .filter(soul -> soul != DRACONIC_SOUL
                    && soul != CORRUPTED_SOUL
                    && soul != VIGIL_SOUL
                    && soul != SOULLESS
                    && soul != OMNIPOTENT_SOUL)
            .toList();

    private SoulRegistry() {
    }

    public static SoulType byId(String id) {
        for (SoulType soul : ALL) {
            // The argument is on the right of equals, so a null id finds no match and returns
            // null.
            if (soul.id().equals(id)) {
                return soul;
            }
        }
        return null;
    }

    public static SoulType byDisplayName(String name) {
        for (SoulType soul : ALL) {
            // Case-insensitive; for example "draconic soul" matches, while "Omnipotent Soul" does
            // not, because that entry's display name is just "Omnipotent".
            if (soul.displayName().equalsIgnoreCase(name)) {
                return soul;
            }
        }
        return null;
    }
}
