// Stand-in for Fabric API's HudElementRegistry (not served): keeps the HUD elements in draw order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final LinkedHashMap<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    public static void addFirst(Identifier id, HudElement element) {
        Map<Identifier, HudElement> rest = new LinkedHashMap<>(ELEMENTS);
        ELEMENTS.clear();
        ELEMENTS.put(id, element);
        ELEMENTS.putAll(rest);
    }

    public static void removeElement(Identifier id) {
        ELEMENTS.remove(id);
    }

    public static HudElement getElement(Identifier id) {
        return ELEMENTS.get(id);
    }

    public static List<HudElement> elements() {
        return new ArrayList<>(ELEMENTS.values());
    }
}
