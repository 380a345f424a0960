// Stand-in for Minecraft's SubmitNodeCollector (not served): records the models, items, geometry and text submitted.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Unlike the game's collector, which queues submissions to draw later, this one draws nothing:
 * each call only appends a Submitted record, in call order, and nothing here clears the list.
 */
public class SubmitNodeCollector {
    /** One submission: kind is model, item, geometry or text; at is the pose's origin. */
    public record Submitted(String kind, String what, Vector3f at, int light, int color) {
        @Override
        public String toString() {
            return String.format("%s %s at %.2f,%.2f,%.2f light %X color #%08X", kind, what, at.x, at.y, at.z, light, color);
        }
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    private final List<Submitted> submitted = new ArrayList<>();

    public List<Submitted> submitted() { return submitted; }

    private void add(String kind, String what, PoseStack poseStack, int light, int color) {
        submitted.add(new Submitted(kind, what, poseStack.last().pose().getTranslation(new Vector3f()), light, color));
    }

    public <S> void submitModel(Model<S> model, S state, PoseStack poseStack, int light, int overlay, int tintColor,
                                SpriteId sprite, SpriteGetter sprites, int outlineColor,
                                ModelFeatureRenderer.CrumblingOverlay crumbling) {
        // The model is posed at once; the overlay, sprite getter, outline colour and crumbling
        // arguments are ignored.
        model.setupAnim(state);
        add("model", model.getClass().getSimpleName() + " " + sprite.texture(), poseStack, light, tintColor);
    }

    public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext, int light,
                           int overlay, int outlineColor) {
        add("item", BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount() + " " + displayContext,
                poseStack, light, -1);
    }

    /** The geometry is emitted at once; the record tells how many quads and their colour. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        int[] quads = {0};
        int[] color = {-1};
        int[] light = {0};
        renderer.render(poseStack.last(), (pose, quad, instance) -> {
            quads[0]++;
            color[0] = instance.color();
            light[0] = instance.lightCoords();
        });
        add("geometry", renderType + " quads " + quads[0], poseStack, light[0], color[0]);
    }

    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode displayMode, int light, int color, int backgroundColor, int outlineColor) {
        // The x and y offsets, shadow, background and outline colours are ignored.
        add("text", "\"" + text.plainText() + "\" " + displayMode, poseStack, light, color);
    }
}
