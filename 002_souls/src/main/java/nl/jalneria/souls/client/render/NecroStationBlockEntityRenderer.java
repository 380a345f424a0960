/*
 * Draws the Necro Station block entity each frame as an enchanting-table style book, textured by
 * the soul type of its head stack, with one or two items above it. method_3569 interpolates the
 * block entity's ticks, rotation and page values by tickDelta, then poses and draws the book
 * inside its own push/pop pair. It then hands off to renderFloatingItem and, during a bind or
 * unbind ritual, to renderOrbitingItem. Each helper pushes and pops its own transform, so the
 * book's rotation never carries over to the items.
 */
package nl.jalneria.souls.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_557;
import net.minecraft.class_5602;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;

import nl.jalneria.souls.block.NecroStationBlockEntity;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.SoulType;

/** Renders an enchanting-table style book in the Necro Station, textured by its soul heart, with the heart floating above. */
@Environment(EnvType.CLIENT)
public class NecroStationBlockEntityRenderer implements class_827<NecroStationBlockEntity> {

    /**
     * Built once in the constructor from the baked model layer and reused every frame with fresh
     * angles.
     */
    private final class_557 book;
    /**
     * Orbit radius in block units around the block's center (0.5, 0.5), so the orbiting item
     * passes over the block's edges.
     */
    private static final double ORBIT_RADIUS = 0.5;

    public NecroStationBlockEntityRenderer(class_5614.class_5615 ctx) {
        this.book = new class_557(ctx.method_32140(class_5602.field_27685));
    }

    @Override
    public void method_3569(NecroStationBlockEntity be, float tickDelta, class_4587 matrices,
            class_4597 vertexConsumers, int light, int overlay) {
        matrices.method_22903();
        // Moves the origin to the block's center, 0.75 up; the book transforms that follow are
        // relative to this point.
        matrices.method_46416(0.5f, 0.75f, 0.5f);

        // Gentle hovering bob
        float ticks = be.ticks + tickDelta;
        // The sine term adds ±0.01 on top of a 0.1 lift, with a period of 2π/0.1, about 63 ticks.
        matrices.method_46416(0.0f, 0.1f + class_3532.method_15374(ticks * 0.1f) * 0.01f, 0.0f);

        // Idle rotation: normalize difference to [-PI, PI) for smooth interpolation
        float rotationDelta;
        // The loop takes off 2π until the delta is below π, and the while below adds 2π until it
        // is at least -π, so interpolation turns the short way: last 3.0 and current -3.0 give raw
        // -6.0, which becomes about 0.28.
        for (rotationDelta = be.bookRotation - be.lastBookRotation; rotationDelta >= (float) Math.PI; rotationDelta -= (float) (Math.PI * 2)) {
        }
        while (rotationDelta < (float) -Math.PI) {
            rotationDelta += (float) (Math.PI * 2);
        }
        float rotation = be.lastBookRotation + rotationDelta * tickDelta;
        matrices.method_22907(class_7833.field_40716.rotation(-rotation));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(80));

        // Page flip angles for the left and right leaves, clamped to [0, 1]
        float pageAngle = class_3532.method_16439(tickDelta, be.pageAngle, be.nextPageAngle);
        // Offsetting by 0.25 and 0.75 keeps the leaves half a cycle apart; the fractional part
        // times 1.6 minus 0.3 spans -0.3 to 1.3, and the clamp below makes each leaf rest at 0 or
        // 1 near the ends of its cycle.
        float leftFlip = class_3532.method_22450(pageAngle + 0.25f) * 1.6f - 0.3f;
        float rightFlip = class_3532.method_22450(pageAngle + 0.75f) * 1.6f - 0.3f;
        float turnSpeed = class_3532.method_16439(tickDelta, be.pageTurningSpeed, be.nextPageTurningSpeed);
        this.book.method_17073(ticks, class_3532.method_15363(leftFlip, 0.0f, 1.0f), class_3532.method_15363(rightFlip, 0.0f, 1.0f), turnSpeed);

        // The texture is picked each frame from the head stack, so swapping the soul heart changes
        // the book at once.
        class_4588 vertexConsumer = vertexConsumers.getBuffer(class_1921.method_23578(bookTexture(be)));
        this.book.method_24184(matrices, vertexConsumer, light, overlay, -1);
        // Popped before the items are drawn, so they are placed in block coordinates rather than
        // in the book's rotated frame.
        matrices.method_22909();

        // The head stack floats in both branches; only the orbiting sacrifice stack depends on the
        // ritual type.
        if (be.isProcessing()) {
            // Ritual: soul heart floats above the book; second item orbits around it
            renderFloatingItem(be, be.getHeadStack(), tickDelta, matrices, vertexConsumers, light, overlay);
            if (be.isSoulBindRitual() || be.isSoulUnbindRitual()) {
                renderOrbitingItem(be, be.getSacrificeStack(), tickDelta, matrices, vertexConsumers, light, overlay);
            }
        } else {
            // Idle: only the soul heart floats above the book
            renderFloatingItem(be, be.getHeadStack(), tickDelta, matrices, vertexConsumers, light, overlay);
        }
    }

    /** Draws a spinning, bobbing item above the book's center. */
    private void renderFloatingItem(NecroStationBlockEntity be, class_1799 stack, float tickDelta,
            class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        // Returns before pushing, so no matching pop is needed.
        if (stack.method_7960())
            return;

        float ticks = be.ticks + tickDelta;
        matrices.method_22903();
        // Block-relative height of 1.5 ±0.06, bobbing at half the book's rate (0.05 against 0.1).
        matrices.method_22904(0.5, 1.5 + class_3532.method_15374(ticks * 0.05f) * 0.06f, 0.5);
        // At 2 degrees per tick the item makes a full turn every 180 ticks.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(ticks * 2.0f));
        matrices.method_22905(1.25f, 1.25f, 1.25f);
        class_310.method_1551().method_1480().method_23178(stack, class_811.field_4318, light, overlay, matrices, vertexConsumers, be.method_10997(), 0);
        matrices.method_22909();
    }

    /** Draws a second item orbiting in a circle around the floating item. */
    private void renderOrbitingItem(NecroStationBlockEntity be, class_1799 stack, float tickDelta, class_4587 matrices,
            class_4597 vertexConsumers, int light, int overlay) {
        if (stack.method_7960()) {
            return;
        }
        float ticks = be.ticks + tickDelta;
        // At 0.03 radians per tick a full orbit takes about 209 ticks; height and spin match
        // renderFloatingItem, so both items bob together.
        double angle = ticks * 0.03;
        double x = 0.5 + Math.cos(angle) * ORBIT_RADIUS;
        double z = 0.5 + Math.sin(angle) * ORBIT_RADIUS;

        matrices.method_22903();
        matrices.method_22904(x, 1.5 + class_3532.method_15374(ticks * 0.05f) * 0.06f, z);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(ticks * 2.0f));
        matrices.method_22905(1.25f, 1.25f, 1.25f);
        class_310.method_1551().method_1480().method_23178(stack, class_811.field_4318, light, overlay, matrices, vertexConsumers, be.method_10997(), 0);
        matrices.method_22909();
    }

    private static class_2960 bookTexture(NecroStationBlockEntity be) {
        // An empty head stack or one with no soul falls back to the "default" texture.
        SoulType soul = ModItems.getSoulHeartSoul(be.getHeadStack()).orElse(null);
        String id = soul != null ? soul.id() : "default";
        return class_2960.method_60655("souls", "textures/entity/book/" + id + ".png");
    }
}
