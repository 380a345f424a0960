package nl.jalneria.souls.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * Slow-drifting, full-bright soul ash particle.
 */
@Environment(EnvType.CLIENT)
public class SoulAshParticle extends class_4003 {

    private final class_4002 spriteProvider;

    protected SoulAshParticle(class_638 world, double x, double y, double z, class_4002 spriteProvider) {
        super(world, x, y, z);
        this.spriteProvider = spriteProvider;
        // Gravity and horizontal velocity are zero, so the particle only rises. Its motion is set
        // here, not from the spawn velocity.
        this.field_3844 = 0.0f;
        this.field_3852 = 0.0;
        this.field_3869 = 0.02;          // gentle upward drift
        this.field_3850 = 0.0;
        this.method_3087(1.5f);
        // Lifetime is 20 ticks, about one second.
        this.field_3847 = 20;
        this.method_18142(spriteProvider);
    }

    @Override
    public void method_3070() {
        super.method_3070();
        if (!this.field_3843) {
            // The sprite is re-chosen each tick so the frame follows the particle's age. A dead
            // particle is skipped.
            this.method_18142(spriteProvider);
        }
    }

    @Override
    public int method_3068(float tint) {
        // This is packed light with block and sky both at level 15, so world lighting never
        // darkens it.
        return 0xF000F0; // Full brightness
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    @Environment(EnvType.CLIENT)
    public static class Factory implements class_707<class_2400> {
        private final class_4002 spriteProvider;

        public Factory(class_4002 spriteProvider) {
            this.spriteProvider = spriteProvider;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 world,
                                     double x, double y, double z, double vx, double vy, double vz) {
            // The vx/vy/vz spawn arguments are ignored.
            return new SoulAshParticle(world, x, y, z, spriteProvider);
        }
    }
}
