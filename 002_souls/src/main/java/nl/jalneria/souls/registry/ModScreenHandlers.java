/*
 * Registers the two soul altar menu types in the game's menu registry under the mod's namespace,
 * and keeps them in public static fields that menu constructors use. init must run before any
 * altar menu is built: SoulAltarScreenHandler passes SOUL_ALTAR to its super constructor, and
 * until init runs both fields are null.
 */
package nl.jalneria.souls.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.screen.SoulAltarDeactivatedScreenHandler;
import nl.jalneria.souls.screen.SoulAltarScreenHandler;

public final class ModScreenHandlers {

    public static MenuType<SoulAltarScreenHandler> SOUL_ALTAR;
    public static MenuType<SoulAltarDeactivatedScreenHandler> SOUL_ALTAR_DEACTIVATED;

    private ModScreenHandlers() {
    }

    public static void init() {
        SOUL_ALTAR = Registry.register(
                BuiltInRegistries.MENU,
                Souls.id("soul_altar"),
                new MenuType<>(SoulAltarScreenHandler::new, FeatureFlags.VANILLA_SET)
        );

        SOUL_ALTAR_DEACTIVATED = Registry.register(
                BuiltInRegistries.MENU,
                Souls.id("soul_altar_deactivated"),
                new MenuType<>(SoulAltarDeactivatedScreenHandler::new, FeatureFlags.VANILLA_SET)
        );
    }
}
