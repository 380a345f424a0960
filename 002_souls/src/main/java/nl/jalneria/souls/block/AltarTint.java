/*
 * Lists the tints an altar can show. The assert expects one constant per soul in SoulRegistry.ALL,
 * plus SOUL_LANTERN as the default. Each constant is serialized by its lowercase id through
 * StringRepresentable.
 */
package nl.jalneria.souls.block;

import net.minecraft.util.StringRepresentable;

import nl.jalneria.souls.soul.SoulRegistry;

public enum AltarTint implements StringRepresentable {
    SOUL_LANTERN("soul_lantern"),
    DETERMINATION("determination"),
    BRAVERY("bravery"),
    JUSTICE("justice"),
    KINDNESS("kindness"),
    PATIENCE("patience"),
    INTEGRITY("integrity"),
    WISDOM("wisdom"),
    FEAR("fear"),
    COMPASSION("compassion"),
    LOVE("love"),
    HOPE("hope"),
    HOPELESSNESS("hopelessness"),
    HATE("hate"),
    DRACONIC_SOUL("draconic_soul"),
    CORRUPTED_SOUL("corrupted_soul"),
    VIGIL_SOUL("vigil_soul"),
    MISCHIEF("mischief"),
    SOULLESS("soulless"),
    OMNIPOTENT_SOUL("omnipotent_soul"),
    CURIOSITY("curiosity"),
    IGNORANCE("ignorance");

    static {
        // Only compares counts, not that the ids match, and only runs when the JVM has assertions
        // enabled.
        assert SoulRegistry.ALL.size() == AltarTint.values().length - 1
                : "AltarTint must have exactly one constant per SoulRegistry.ALL entry, plus SOUL_LANTERN";
    }

    private final String id;

    AltarTint(String id) {
        this.id = id;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    /**
     * Does a linear scan by id. Null or unknown ids fall back to SOUL_LANTERN, so "hope" gives
     * HOPE and "nonsense" gives SOUL_LANTERN.
     */
    public static AltarTint fromSoulId(String soulId) {
        if (soulId == null)
            return SOUL_LANTERN;
        for (AltarTint t : AltarTint.values()) {
            if (t.id.equals(soulId))
                return t;
        }
        return SOUL_LANTERN;
    }
}
