// Stand-in for Fabric API's KeyMappingHelper (not served): keeps the mod's key mappings.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MODDED = new ArrayList<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        for (KeyMapping existing : MODDED) {
            if (existing.getName().equals(mapping.getName())) {
                throw new IllegalArgumentException("Key mapping already registered: " + mapping.getName());
            }
        }
        // Kept only in this list, whereas Fabric API also adds the mapping to the game's key
        // options.
        MODDED.add(mapping);
        return mapping;
    }

    public static List<KeyMapping> registered() {
        return List.copyOf(MODDED);
    }
}
