/*
 * Draws a dice entity as a cube 0.2 blocks on a side, tinted by the entity's color. On each frame,
 * method_3936 unpacks the color into the cr/cg/cb fields and places the cube. It then rotates the
 * cube to a fixed rest orientation once landed, or to a time-based tumble otherwise. drawCube then
 * emits six quads through quad and vert, and vert reads those fields for vertex color.
 */
package nl.jalneria.souls.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.entity.DiceEntity;

@Environment(EnvType.CLIENT)
public class DiceEntityRenderer extends class_897<DiceEntity> {
    private static final class_2960 TEXTURE = Souls.id("textures/entity/dice.png");
    private static final float SIZE = 0.2f;

    /**
     * Per-frame tint shared between method_3936 and vert, rewritten from the entity color before
     * each cube is drawn, so vert must only run after that step.
     */
    private int cr = 255;
    private int cg = 255;
    private int cb = 255;

    public DiceEntityRenderer(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 0.11f;
    }

    @Override
    public class_2960 method_3931(DiceEntity entity) {
        return TEXTURE;
    }

    @Override
    public void method_3936(DiceEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        int color = entity.getColor();
        // Unpacks 0xRRGGBB; for example 0xFF8000 gives cr 255, cg 128, cb 0.
        this.cr = (color >> 16) & 255;
        this.cg = (color >> 8) & 255;
        this.cb = color & 255;
        matrices.method_22903();
        // Lifts by half the cube size (0.1) so the cube, built from -0.1 to 0.1 around the origin,
        // sits on the entity position while the rotation below turns it about its centre.
        matrices.method_22904(0.0, SIZE / 2.0, 0.0);
        if (entity.isLanded()) {
            matrices.method_22907(DiceEntity.orientationForIndex(entity.getOrient()));
        } else {
            // Adding tickDelta to the tick count keeps the tumble moving smoothly between ticks.
            matrices.method_22907(DiceEntity.tumbleQuat(entity.age + tickDelta));
        }
        class_4588 buffer = vertexConsumers.getBuffer(class_1921.method_23578(TEXTURE));
        // The die is always drawn at full brightness
        drawCube(matrices, buffer, 0xF000F0);
        matrices.method_22909();
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    private void drawCube(class_4587 matrices, class_4588 buf, int light) {
        class_4587.class_4665 entry = matrices.method_23760();
        float h = SIZE / 2.0f;
        // Faces are emitted in DiceEntity.FACE_NORMALS order (+Y, -Y, +X, -X, +Z, -Z), so the face
        // orientationForIndex turns upward shows the same FACE_VALUES entry that valueForOrient
        // reports.
        int[] v = DiceEntity.FACE_VALUES;
        quad(buf, entry, light, v[0], -h, h, -h, -h, h, h, h, h, h, h, h, -h, 0, 1, 0);
        quad(buf, entry, light, v[1], -h, -h, h, -h, -h, -h, h, -h, -h, h, -h, h, 0, -1, 0);
        quad(buf, entry, light, v[2], h, h, h, h, -h, h, h, -h, -h, h, h, -h, 1, 0, 0);
        quad(buf, entry, light, v[3], -h, h, -h, -h, -h, -h, -h, -h, h, -h, h, h, -1, 0, 0);
        quad(buf, entry, light, v[4], -h, h, h, -h, -h, h, h, -h, h, h, h, h, 0, 0, 1);
        quad(buf, entry, light, v[5], h, h, -h, h, -h, -h, -h, -h, -h, -h, h, -h, 0, 0, -1);
    }

    // The texture is a vertical strip of six faces; pip selects the row
    private void quad(class_4588 buf, class_4587.class_4665 entry, int light, int pip,
                      float x1, float y1, float z1, float x2, float y2, float z2,
                      float x3, float y3, float z3, float x4, float y4, float z4,
                      float nx, float ny, float nz) {
        // Row pip spans V from (pip-1)/6 to pip/6, so pip 3 maps to 0.333 through 0.5, while U
        // always covers the full width.
        float v0 = (pip - 1) / 6f;
        float v1 = pip / 6f;
        vert(buf, entry, x1, y1, z1, 0, v0, light, nx, ny, nz);
        vert(buf, entry, x2, y2, z2, 0, v1, light, nx, ny, nz);
        vert(buf, entry, x3, y3, z3, 1, v1, light, nx, ny, nz);
        vert(buf, entry, x4, y4, z4, 1, v0, light, nx, ny, nz);
    }

    private void vert(class_4588 buf, class_4587.class_4665 entry, float x, float y, float z, float u, float v, int light, float nx, float ny, float nz) {
        buf.method_22918(entry.method_23761(), x, y, z)
                .method_1336(this.cr, this.cg, this.cb, 255)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(entry, nx, ny, nz);
    }
}
