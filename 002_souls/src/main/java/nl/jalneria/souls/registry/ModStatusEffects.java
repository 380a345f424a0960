/*
 * Creates one neutral mob effect for each soul in SoulRegistry.ALL, tinted with that soul's colour
 * and registered as "soul_" plus its id, then indexes the returned holders by soul id. get returns
 * null for an id that has no registered effect, and that includes every call made before init.
 */
package nl.jalneria.souls.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulType;

public final class ModStatusEffects {

    private static final Map<String, Holder.Reference<MobEffect>> BY_SOUL_ID = new HashMap<>();

    private ModStatusEffects() {
    }

    public static void init() {
        for (SoulType soul : SoulRegistry.ALL) {
            Holder.Reference<MobEffect> entry = Registry.registerForHolder(
                    BuiltInRegistries.MOB_EFFECT,
                    Souls.id("soul_" + soul.id()),
                    new MobEffect(MobEffectCategory.NEUTRAL, soul.rgb()) {
                    }
            );
            BY_SOUL_ID.put(soul.id(), entry);
        }
    }

    public static Holder.Reference<MobEffect> get(String soulId) {
        return BY_SOUL_ID.get(soulId);
    }

    public static boolean isSoulEffect(Holder<MobEffect> entry) {
        // containsValue scans every stored holder and compares them with the holder's equals, so
        // the cost grows with the number of souls.
        return BY_SOUL_ID.containsValue(entry);
    }
}
