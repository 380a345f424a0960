/*
 * Registers SoulsConfigScreen with Mod Menu; the factory receives the screen to return to and
 * passes it in as the parent.
 */
package nl.jalneria.souls.client.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class SoulsModMenuApi implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return SoulsConfigScreen::new;
    }
}
