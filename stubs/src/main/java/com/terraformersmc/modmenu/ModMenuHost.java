// Stand-in for Mod Menu's mod list (not served): loads modmenu entrypoints and, like its
// "Configure" button, opens a mod's config screen over the given parent.
package com.terraformersmc.modmenu;

import net.fabricmc.loader.api.FabricLoader;
import java.util.ArrayList;
import java.util.List;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ModMenuHost {
    public final List<ConfigScreenFactory<?>> factories = new ArrayList<>();

    /** Loads the "modmenu" entrypoints of fabric.mod.json, as the host does. */
    public static ModMenuHost load() {
        return load(FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class));
    }

    public static ModMenuHost load(List<? extends ModMenuApi> apis) {
        ModMenuHost host = new ModMenuHost();
        for (ModMenuApi api : apis) host.factories.add(api.getModConfigScreenFactory());
        return host;
    }

    /** Opens the config screen of the index-th loaded mod; returns the screen, or null if it has none. */
    public Screen openConfigScreen(int index, Screen parent) {
        Screen screen = factories.get(index).create(parent);
        if (screen != null) Minecraft.getInstance().setScreen(screen);
        return screen;
    }

    public List<String> describe() {
        List<String> out = new ArrayList<>();
        for (ConfigScreenFactory<?> f : factories) {
            Screen s = f.create(null);
            out.add("Mod Menu config screen: " + (s == null ? "none" : s.getClass().getSimpleName()));
        }
        return out;
    }
}
