package nl.jalneria.souls.registry;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_7923;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.entity.EyeOfSorrowEntity;

public final class ModEntities {
    /**
     * Registration happens in the static initializer, when the class first loads.
     */
    public static final class_1299<EyeOfSorrowEntity> EYE_OF_SORROW = class_2378.method_10230(
            class_7923.field_41177,
            Souls.id("eye_of_sorrow"),
            class_1299.class_1300.method_5903(EyeOfSorrowEntity::new, class_1311.field_17715)
                    .method_17687(0.25F, 0.25F)
                    .method_27299(4)
                    .method_27300(4)
                    .method_5905("eye_of_sorrow")
    );

    private ModEntities() {
    }

    /**
     * Empty. Calling it only loads the class, which runs the EYE_OF_SORROW registration above.
     */
    public static void init() {
    }
}
