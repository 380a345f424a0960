/*
 * Registers one small entity type in the game's built-in entity type registry; registration
 * happens when the class loads, which calling init triggers.
 */
package nl.jalneria.souls.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.entity.EyeOfSorrowEntity;

public final class ModEntities {
    /**
     * The registry id and the key passed to build use the same id and must stay matched; the
     * entity is a 0.25-block cube.
     */
    public static final EntityType<EyeOfSorrowEntity> EYE_OF_SORROW = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            Souls.id("eye_of_sorrow"),
            EntityType.Builder.<EyeOfSorrowEntity>of(EyeOfSorrowEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(4)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, Souls.id("eye_of_sorrow")))
    );

    private ModEntities() {
    }

    /**
     * Has no body; calling it loads the class and so runs the registration above.
     */
    public static void init() {
    }
}
