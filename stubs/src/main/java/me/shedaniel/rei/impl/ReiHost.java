// Stand-in for REI's plug-in loader and recipe view (not served): loads rei_client entrypoints,
// keeps what they register, and sets a display up in its category's cell as the recipe screen does.
package me.shedaniel.rei.impl;

import net.fabricmc.loader.api.FabricLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.network.chat.Component;

/**
 * Calls every plug-in's registerCategories before any registerDisplays, matching REI's stage
 * order; REI also runs further stages, such as entry and screen registration, that this host never
 * calls.
 */
public final class ReiHost {
    public final List<DisplayCategory<?>> categories = new ArrayList<>();
    public final Map<CategoryIdentifier<?>, List<EntryStack<?>>> workstations = new LinkedHashMap<>();
    public final List<Display> displays = new ArrayList<>();

    /** Loads the "rei_client" entrypoints of fabric.mod.json, as the host does. */
    public static ReiHost load() {
        return load(FabricLoader.getInstance().getEntrypoints("rei_client", REIClientPlugin.class));
    }

    public static ReiHost load(List<? extends REIClientPlugin> plugins) {
        ReiHost host = new ReiHost();
        CategoryRegistry categories = new CategoryRegistry() {
            public void add(DisplayCategory<?> category) { host.categories.add(category); }
            public void addWorkstations(CategoryIdentifier<?> id, EntryStack<?>... stations) {
                host.workstations.computeIfAbsent(id, k -> new ArrayList<>()).addAll(List.of(stations));
            }
        };
        for (REIClientPlugin p : plugins) p.registerCategories(categories);
        for (REIClientPlugin p : plugins) p.registerDisplays(host.displays::add);
        return host;
    }

    public DisplayCategory<?> category(CategoryIdentifier<?> id) {
        for (DisplayCategory<?> c : categories) if (c.getCategoryIdentifier().equals(id)) return c;
        throw new IllegalStateException("No REI category for " + id);
    }

    /** Sets a display up in a cell of its category's size at (x, y), as the recipe screen does. */
    @SuppressWarnings("unchecked")
    public <T extends Display> List<Widget> setup(T display, int x, int y) {
        DisplayCategory<T> c = (DisplayCategory<T>) category(display.getCategoryIdentifier());
        return c.setupDisplay(display, new Rectangle(x, y, c.getDisplayWidth(display), c.getDisplayHeight()));
    }

    public static List<Component> tooltipAt(List<Widget> widgets, double mouseX, double mouseY) {
        List<Component> lines = new ArrayList<>();
        for (Widget w : widgets) lines.addAll(w.getTooltipLines(mouseX, mouseY));
        return lines;
    }

    public List<String> describe() {
        List<String> out = new ArrayList<>();
        for (DisplayCategory<?> c : categories) {
            CategoryIdentifier<?> id = c.getCategoryIdentifier();
            long n = displays.stream().filter(d -> d.getCategoryIdentifier().equals(id)).count();
            out.add("REI category " + id + " \"" + c.getTitle().getString() + "\": " + n + " displays, "
                    + workstations.getOrDefault(id, List.of()).size() + " workstations");
        }
        return out;
    }
}
