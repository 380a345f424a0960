package nl.jalneria.souls.client.render;

import java.awt.Color;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import nl.jalneria.souls.block.SoulAltarBlock;
import nl.jalneria.souls.block.SoulAltarDeactivatedBlock;
import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulType;

import org.joml.Vector3f;

/**
 * Dust tint around a soul altar.
 *
 * <p>The tint shows only while a neighbouring altar is lit ({@link ModBlocks#SOUL_ALTAR}
 * with {@code LIT}) or converting ({@link ModBlocks#SOUL_ALTAR_DEACTIVATED} with
 * {@code CONVERTING}); everything else renders with a white tint.
 *
 * <p><b>Gradient:</b> each ring cell looks at the two corner lanterns that flank it
 * along its varying axis. Cells on one side take that corner's colour; the middle
 * cell blends both corners, weighted per tint index.
 *
 * <p>Colours: a bound lantern's soul colour; the vanilla soul lantern (and any
 * unbound corner) is soul-fire blue ({@link SoulAltarLogic#SOUL_LIGHT_BLUE}); the
 * omnipotent soul cycles hue on client time.
 */
public final class SoulAltarTintProvider {
    private static final Vector3f WHITE = new Vector3f(1.0F, 1.0F, 1.0F);

    private SoulAltarTintProvider() {}

    /**
     * Returns an opaque ARGB tint for the dust cell at pos. Each ring offset names a possible
     * altar at pos minus that offset, and the first lit altar in RING_OFFSETS order decides the
     * colour. With no lit altar the tint is opaque white.
     */
    public static int dustColor(final BlockAndTintGetter world, final BlockPos pos, final int tintIndex) {
        for (final Vec3i off : SoulAltarLogic.RING_OFFSETS) {
            final BlockPos altar = pos.subtract(off);
            final BlockState s = world.getBlockState(altar);
            // Lit to the altar's colour: the powered active state, or the
            // converting state. Every other state renders with a white tint.
            final boolean lit = (s.is(ModBlocks.SOUL_ALTAR) && s.getValue(SoulAltarBlock.LIT))
                    || (s.is(ModBlocks.SOUL_ALTAR_DEACTIVATED) && s.getValue(SoulAltarDeactivatedBlock.CONVERTING));
            if (!lit) continue;
            return pack(segmentColor(world, altar, off, tintIndex));
        }
        return pack(WHITE);
    }

    /**
     * Blend weights toward the hi corner for tint indices 0 to 3, in quarter steps centred in each
     * quarter. Index 0 stays mostly on the lo corner and index 3 mostly on the hi corner.
     */
    private static final float[] GRADIENT_WEIGHTS = {0.125f, 0.375f, 0.625f, 0.875f};

    private static Vector3f segmentColor(final BlockAndTintGetter world, final BlockPos altar,
                                         final Vec3i off, final int tintIndex) {
        final int dx = off.getX();
        final int dz = off.getZ();
        // Fixed axis toward the altar, and the perpendicular axis with the altar's
        // two lantern positions along it.
        final boolean xFixed = Math.abs(dx) == 2;
        final int fixed = xFixed ? dx : dz;
        final int along = xFixed ? dz : dx;
        // The two corner lantern cells that flank this cell on the along-axis.
        final Vec3i lo = xFixed ? new Vec3i(fixed, 0, -2)
                                : new Vec3i(-2, 0, fixed);
        final Vec3i hi = xFixed ? new Vec3i(fixed, 0, 2)
                                : new Vec3i(2, 0, fixed);

        final Object ci = cornerIdentity(world, altar.offset(lo));
        final Object cj = cornerIdentity(world, altar.offset(hi));

        if (along < 0) return colorOf(ci);          // side cells: single corner colour
        if (along > 0) return colorOf(cj);
        // Middle cell: blend the two corners at a per-tint-index weight; an
        // out-of-range tint index falls back to an even blend.
        final Vector3f a = colorOf(ci);
        final Vector3f b = colorOf(cj);
        final float t = tintIndex >= 0 && tintIndex < GRADIENT_WEIGHTS.length
                ? GRADIENT_WEIGHTS[tintIndex]
                : 0.5f;
        // Copy before lerp, since JOML's lerp mutates its receiver and a may be the shared
        // SOUL_LIGHT_BLUE constant.
        return new Vector3f(a).lerp(b, t);
    }

    private static final String VANILLA = "vanilla";

    /** The colour identity of the lantern at this corner: vanilla, a soul, or null. */
    private static Object cornerIdentity(final BlockAndTintGetter world, final BlockPos pos) {
        final Block b = world.getBlockState(pos).getBlock();
        // The marker only needs to differ from a SoulType. colorOf maps anything that is not a
        // SoulType to blue.
        if (b == Blocks.SOUL_LANTERN) return VANILLA;
        return ModBlocks.getLanternSoul(b);
    }

    /** Vanilla blue, or a bound soul's colour; the omnipotent soul hue-cycles on client time. */
    private static Vector3f colorOf(final Object identity) {
        if (identity instanceof SoulType soul) {
            if (soul == SoulRegistry.OMNIPOTENT_SOUL) {
                // The hue wraps every 3600 ms. For example, 900 ms into the cycle gives hue 0.25.
                final float hue = (System.currentTimeMillis() % 3600L) / 3600f;
                final int rgb = Color.HSBtoRGB(hue, 0.85f, 1.0f);
                // HSBtoRGB packs the colour as 0xAARRGGBB, so each channel is masked out of its
                // byte.
                return new Vector3f(((rgb >> 16) & 0xFF) / 255f,
                        ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
            }
            return SoulAltarLogic.soulColor(soul);
        }
        return SoulAltarLogic.SOUL_LIGHT_BLUE;
    }

    private static int pack(final Vector3f c) {
        // Each channel is masked to 8 bits so it cannot spill into its neighbour. For example, (1,
        // 0.5, 0) packs to 0xFFFF8000.
        final int r = Math.round(c.x() * 255f) & 255;
        final int g = Math.round(c.y() * 255f) & 255;
        final int b = Math.round(c.z() * 255f) & 255;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
