// Stand-in for Mod Menu's ModMenuApi (not served): only what the mod's entrypoint implements.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> null; }
}
