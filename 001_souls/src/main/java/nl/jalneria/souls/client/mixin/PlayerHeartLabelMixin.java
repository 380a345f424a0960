package nl.jalneria.souls.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.client.SoulNameTagAccess;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulType;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Colours player name tags by soul, hides eliminated players' names and draws a heart bar above
 * the name.
 */
@Mixin(AvatarRenderer.class)
public abstract class PlayerHeartLabelMixin {

    /**
     * Packed light with full block and sky light, so the hearts ignore world lighting.
     */
    private static final int SOULS_FULL_BRIGHT = 0x00F000F0;
    private static final int MAX_HEARTS_PER_ROW = 5;

    /**
     * Cancelling at HEAD hides the whole name display, which also skips the TAIL inject below.
     */
    @Inject(method = "submitNameDisplay(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V", at = @At("HEAD"), cancellable = true)
    private void souls$hideOrColorName(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, CallbackInfo ci) {
        PlayerSoulData data = ((SoulNameTagAccess) state).souls$getSoulData();
        // Players without soul data or a name tag keep vanilla behaviour.
        if (data == null || state.nameTag == null) return;

        if (data.eliminated()) {
            ci.cancel();
            return;
        }

        SoulType soul = data.soul();
        if (soul != null) {
            // The component is copied before restyling, and the render state gets the copy.
            state.nameTag = state.nameTag.copy().setStyle(state.nameTag.getStyle().withColor(TextColor.fromRgb(soul.rgb())));
        }
    }

    /**
     * TAIL draws the hearts after vanilla has submitted the name.
     */
    @Inject(method = "submitNameDisplay(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V", at = @At("TAIL"))
    private void souls$renderLives(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, CallbackInfo ci) {
        PlayerSoulData data = ((SoulNameTagAccess) state).souls$getSoulData();
        if (data == null || data.eliminated()) return;

        SoulType soul = data.soul();
        Vec3 attach = state.nameTagAttachment;
        if (soul == null || attach == null) return;

        poseStack.pushPose();
        // 0.6 blocks above the name-tag anchor.
        poseStack.translate(attach.x, attach.y + 0.6, attach.z);
        poseStack.mulPose(camera.orientation);
        // The Y flip gives text-style units, so a 10-unit heart is 0.25 blocks. Negative y then
        // points up, so each wrapped row sits above the previous one.
        poseStack.scale(0.025f, -0.025f, 0.025f);

        int fullLight = SOULS_FULL_BRIGHT;
        float size = 10.0f;
        float gap = 1.25f;
        float advance = size + gap;
        /*
         * Always draw at least {@code maxLives} hearts so the bar keeps
         * a constant shape. When a player has a bound soul we also take
         * the binding's cap into account so its row-wrap is fully visible
         * from one glance. Empty slots resolve to the container texture —
         * a hollow heart — so the bar reads as "you have this much HP total".
         */
        int heartSlots = Math.max(ClientSoulCache.getMaxLives(), data.lives());
        // Bound players also reserve slots up to the soul-bind cap.
        if (data.isBound()) {
            heartSlots = Math.max(heartSlots, ClientSoulCache.getSoulBindLives());
        }
        float rowGap = 2.0f;

        // Corrupted players use the corrupted variant of their
        // pre-corruption heart texture.
        String textureSoulId = data.isCorrupted()
            ? "corrupted_" + data.preCorruptionSoulId()
            : soul.id();

        Identifier containerTexture = heartTexture("container");
        Identifier fullTexture      = heartTexture(textureSoulId);
        Identifier giftedTexture    = heartTexture("lost_" + textureSoulId);
        Identifier halfTexture      = heartTexture("half_" + textureSoulId);

        /*
         * Slot layout (filling left-to-right, top-to-bottom):
         *   - [0, regularFullCount)                  → regular full hearts
         *   - [regularFullCount, regularFullCount+gifted) → gifted hearts
         *   - [regularFullCount + gifted]            → half heart if the player was necro-revived
         *   - ... rest stay empty
         *
         * Note: gifted hearts are stored inside lives (they're part of the
         * drainable pool) — so we subtract gifted out. When the player was
         * necro-revived, one regular heart is drawn as a half heart just
         * after the gifted span. A player with any lives always keeps at
         * least one regular heart.
         */
        int lives = data.lives();
        int gifted = data.giftedLives();
        int regularFull = lives - gifted;
        // With lives 3 and gifted 3, regularFull becomes 1 and gifted drops to 2.
        if (lives >= 1 && regularFull < 1) {
            regularFull = 1;
            gifted = Math.max(0, lives - regularFull);
        }
        boolean half = data.necroRevived();
        // With lives 4, gifted 1 and half: slots 0–1 are full, slot 2 is gifted and slot 3 is
        // half.
        int regularFullCount = half ? regularFull - 1 : regularFull;
        int halfIndex = regularFullCount + gifted;

        for (int i = 0; i < heartSlots; i++) {
            int row = i / MAX_HEARTS_PER_ROW;
            int col = i % MAX_HEARTS_PER_ROW;
            // Number of hearts actually in this row — used to center
            // partial rows.
            int rowCount = Math.min(MAX_HEARTS_PER_ROW, heartSlots - row * MAX_HEARTS_PER_ROW);
            // Centres the row on x = 0. Five hearts span 5 × 11.25 − 1.25 = 55 units, so the row
            // starts at −27.5.
            float rowStartX = -(rowCount * advance - gap) / 2f;
            float x0 = rowStartX + col * advance;
            float x1 = x0 + size;
            float yBottom = -row * (size + rowGap);
            float yTop    = yBottom - size;

            Identifier texture;
            if (i < regularFullCount) {
                texture = fullTexture;
            } else if (i < regularFullCount + gifted) {
                texture = giftedTexture;
            } else if (half && i == halfIndex) {
                texture = halfTexture;
            } else if (i < lives) {
                // Fallback: a regular full heart past the gift/half span.
                texture = fullTexture;
            } else {
                texture = containerTexture;
            }

            // Values are copied to per-iteration finals because the lambda runs later, when the
            // geometry is drawn.
            final Identifier heartTexture = texture;
            final float qx0 = x0, qx1 = x1, qyTop = yTop, qyBottom = yBottom;
            collector.submitCustomGeometry(poseStack, RenderTypes.text(heartTexture), (pose, buffer) -> quad(buffer, pose.pose(), qx0, qx1, qyTop, qyBottom, fullLight));
        }
        poseStack.popPose();
    }

    private static Identifier heartTexture(String id) {
        return Identifier.fromNamespaceAndPath("souls", "textures/entity/heart/" + id + ".png");
    }

    /**
     * Vertices go counter-clockwise from the top-left, with UVs covering the whole texture.
     */
    private static void quad(VertexConsumer buffer, Matrix4f pose, float x0, float x1, float y0, float y1, int light) {
        vertex(buffer, pose, x0, y0, 0f, 0f, light);
        vertex(buffer, pose, x0, y1, 0f, 1f, light);
        vertex(buffer, pose, x1, y1, 1f, 1f, light);
        vertex(buffer, pose, x1, y0, 1f, 0f, light);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f pose, float x, float y, float u, float v, int light) {
        // White vertex colour leaves the texture's own colours unchanged.
        buffer.addVertex(pose, x, y, 0f).setColor(255, 255, 255, 255).setUv(u, v).setLight(light);
    }
}
