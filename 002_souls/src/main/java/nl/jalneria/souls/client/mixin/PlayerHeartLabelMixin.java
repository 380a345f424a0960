/*
 * Changes player name tags using the soul data stored on the AvatarRenderState. A HEAD injection
 * into submitNameDisplay cancels the whole call for eliminated players and otherwise recolors the
 * tag to the soul color; cancelling also skips the TAIL injection. The TAIL injection submits one
 * camera-facing textured quad per heart slot above the name tag, choosing the full, gifted, half
 * or container texture from lives, gifted lives and necro-revive state.
 */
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
 * Colors a player's name tag by soul and draws a row of heart icons above it.
 *
 * An @Inject at HEAD hides the name of eliminated players and recolors the rest.
 * A second @Inject at TAIL draws the heart quads as custom geometry.
 *
 * Full hearts use the soul heart texture, gifted lives the "lost_" variant, a
 * necro-revived life the "half_" variant, and empty slots the container texture.
 */
@Mixin(AvatarRenderer.class)
public abstract class PlayerHeartLabelMixin {

    /**
     * Packed light with block and sky light at the maximum of 15, so the hearts ignore world
     * lighting.
     */
    private static final int SOULS_FULL_BRIGHT = 0xF000F0;

    @Inject(method = "submitNameDisplay(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
            at = @At("HEAD"), cancellable = true)
    private void souls$hideOrColorName(AvatarRenderState state, PoseStack poseStack,
                                          SubmitNodeCollector collector,
                                          CameraRenderState camera,
                                          CallbackInfo ci) {
        PlayerSoulData data = ((SoulNameTagAccess) state).souls$getSoulData();
        if (data == null) return;
        // With no name tag there is nothing to hide or recolor, so vanilla runs as usual.
        if (state.nameTag == null) return;

        if (data.eliminated()) {
            ci.cancel();
            return;
        }

        SoulType soul = data.soul();
        if (soul != null) {
            // Only the color is replaced and the rest of the style is kept; reassigning the state
            // field makes the vanilla body draw the recolored text.
            state.nameTag = state.nameTag.copy()
                    .setStyle(state.nameTag.getStyle().withColor(TextColor.fromRgb(soul.rgb())));
        }
    }

    @Inject(method = "submitNameDisplay(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
            at = @At("TAIL"))
    private void souls$renderLives(AvatarRenderState state, PoseStack poseStack,
                                   SubmitNodeCollector collector,
                                   CameraRenderState camera,
                                   CallbackInfo ci) {
        PlayerSoulData data = ((SoulNameTagAccess) state).souls$getSoulData();
        if (data == null || data.eliminated()) return;

        SoulType soul = data.soul();

        // Hearts are drawn 0.6 above the name tag attachment point.
        Vec3 attach = state.nameTagAttachment;
        if (soul == null || attach == null) return;

        poseStack.pushPose();
        poseStack.translate(attach.x, attach.y + 0.6, attach.z);
        poseStack.mulPose(camera.orientation);
        // A scale of 0.025 makes one local unit 1/40 block, and the negative y flips the axis the
        // way text is drawn, so the 0.6 offset above is in blocks.
        poseStack.scale(0.025f, -0.025f, 0.025f);

        int fullBright = SOULS_FULL_BRIGHT;
        float size = 10.0f;
        float gap = 1.25f;
        float advance = size + gap;

        // For example, with maxLives 3 and lives 5 the row has 5 slots; a bound player gets at
        // least soulBindLives slots.
        int heartSlots = Math.max(ClientSoulCache.getMaxLives(), data.lives());
        if (data.isBound()) {
            heartSlots = Math.max(heartSlots, ClientSoulCache.getSoulBindLives());
        }
        // Centers the row on the anchor: 3 slots give 3 * 11.25 - 1.25 = 32.5 units, so startX is
        // -16.25.
        float startX = -((heartSlots * advance) - gap) / 2.0f;

        String textureSoulId = data.isCorrupted()
                ? "corrupted_" + data.preCorruptionSoulId()
                : soul.id();

        Identifier containerTexture = heartTexture("container");
        Identifier fullTexture = heartTexture(textureSoulId);
        Identifier giftedTexture = heartTexture("lost_" + textureSoulId);
        Identifier halfTexture = heartTexture("half_" + textureSoulId);

        int lives = data.lives();
        int giftedLives = data.giftedLives();
        int regularLives = lives - giftedLives;
        // If gifted lives cover every life, one is made regular so at least one heart uses the
        // soul texture; e.g. lives 2 and gifted 2 become regular 1 and gifted 1.
        if (lives >= 1 && regularLives < 1) {
            regularLives = 1;
            giftedLives = lives - regularLives;
        }

        boolean fragileNecroLife = data.necroRevived();
        // A necro-revived player's last regular life becomes the half heart, placed after the
        // gifted ones; lives 3, gifted 1 gives regularFullCount 1 and halfIndex 2, so the slots
        // read full, gifted, half.
        int regularFullCount = fragileNecroLife ? regularLives - 1 : regularLives;
        int halfIndex = regularFullCount + giftedLives;

        for (int i = 0; i < heartSlots; i++) {
            float x0 = startX + i * advance;
            float x1 = x0 + size;

            Identifier texture;
            if (i < regularFullCount) {
                texture = fullTexture;
            } else if (i < regularFullCount + giftedLives) {
                texture = giftedTexture;
            } else if (fragileNecroLife && i == halfIndex) {
                texture = halfTexture;
            } else if (i < lives) {
                texture = fullTexture;
            } else {
                // Slots past lives, up to heartSlots, show the empty container.
                texture = containerTexture;
            }

            float qx0 = x0;
            float qx1 = x1;
            // Each heart is a separate submission using the text render type for its texture; the
            // quad spans y from -size to 0, which after the flipped y axis extends upward from the
            // anchor.
            collector.submitCustomGeometry(
                    poseStack,
                    RenderTypes.text(texture),
                    (pose, buffer) ->
                            quad(buffer, pose.pose(), qx0, qx1, -size, 0.0f, fullBright)
            );
        }

        // Balances the push above, so the caller's pose stack is left as it was.
        poseStack.popPose();
    }

    /**
     * For example, "container" becomes souls:textures/entity/heart/container.png.
     */
    private static Identifier heartTexture(String id) {
        return Identifier.fromNamespaceAndPath(
                "souls", "textures/entity/heart/" + id + ".png");
    }

    private static void quad(VertexConsumer buffer, Matrix4f pose,
                              float x0, float x1,
                              float y0, float y1,
                              int fullBright) {
        // Corners go top-left, bottom-left, bottom-right, top-right, with UVs that map the whole
        // texture once onto the quad.
        vertex(buffer, pose, x0, y0, 0.0f, 0.0f, fullBright);
        vertex(buffer, pose, x0, y1, 0.0f, 1.0f, fullBright);
        vertex(buffer, pose, x1, y1, 1.0f, 1.0f, fullBright);
        vertex(buffer, pose, x1, y0, 1.0f, 0.0f, fullBright);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f pose,
                                float x, float y,
                                float u, float v,
                                int fullBright) {
        // Opaque white vertex color leaves the texture colors unchanged; every vertex lies in the
        // z = 0 plane.
        buffer.addVertex(pose, x, y, 0.0f)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setLight(fullBright);
    }
}
