/*
 * Renders the soul altar block entity in two phases. extractRenderState copies the entity's tick
 * data into a reused AltarRenderState, interpolating by partialTick, and submit reads only that
 * state. Submit draws up to four things: a glow overlay on the crystal in the altar's tint when
 * the block is lit, and an animated book whose texture follows the head item's soul. It also
 * floats the head item above the block and, during a bind or unbind ritual, circles the sacrifice
 * item around it.
 */
package nl.jalneria.souls.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.model.loading.v1.ExtraModelKey;
import net.fabricmc.fabric.api.client.model.loading.v1.FabricModelManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.block.AltarTint;
import nl.jalneria.souls.block.SoulAltarBlock;
import nl.jalneria.souls.block.SoulAltarBlockEntity;
import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.registry.ModBlocks;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.SoulType;

import org.joml.Vector3f;

public class SoulAltarBlockEntityRenderer implements BlockEntityRenderer<SoulAltarBlockEntity, SoulAltarBlockEntityRenderer.AltarRenderState> {

    /**
     * Packed light used only for the crystal glow quads, so the overlay ignores world light.
     */
    private static final int FULL_BRIGHT_LIGHT = 0x00F000F0;
    /**
     * Radius in blocks of the sacrifice item's circle around the block's horizontal center.
     */
    private static final double ORBIT_RADIUS = 0.5;

    /**
     * Extra-model registration for the tinted crystal emissive overlay.
     * Identifier resolves to {@code assets/souls/models/block/soul_altar_crystal_overlay.json}.
     */
    public static final ExtraModelKey<BlockStateModel> CRYSTAL_OVERLAY_MODEL = nl.jalneria.souls.client.SoulsClient.CRYSTAL_OVERLAY_KEY;

    private final BookModel book;
    private final ItemModelResolver itemModelResolver;
    private final SpriteGetter sprites;

    public SoulAltarBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
        this.book = new BookModel(ctx.bakeLayer(ModelLayers.BOOK));
        this.itemModelResolver = ctx.itemModelResolver();
        this.sprites = ctx.sprites();
    }

    /**
     * Filled anew on every extract and read by submit. The two ItemStackRenderState objects are
     * reused, and resolveItem clears them before each refill.
     */
    public static class AltarRenderState extends BlockEntityRenderState {
        float time;
        float bookYRot;
        float pageFlip;
        float bookOpen;
        Identifier bookTexture;
        boolean crystalLit;
        final Vector3f crystalColor = new Vector3f();
        boolean hasFloatingItem;
        final ItemStackRenderState floatingItem = new ItemStackRenderState();
        boolean hasOrbitingItem;
        final ItemStackRenderState orbitingItem = new ItemStackRenderState();
    }

    @Override
    public AltarRenderState createRenderState() {
        return new AltarRenderState();
    }

    @Override
    public void extractRenderState(SoulAltarBlockEntity be, AltarRenderState state, float partialTick,
                                   Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, crumbling);

        Level level = be.getLevel();
        if (level != null) {
            // With no level, the light stays whatever the super call set.
            state.lightCoords = LevelRenderer.getLightCoords(level, be.getBlockPos());
        }

        state.time = be.ticks + partialTick;
        state.bookTexture = bookTexture(be);

        // Wraps the rotation change into [-pi, pi) so the book turns the short way. For example,
        // going from last 3.0 to now -3.0 gives a delta of -6.0, which wraps to about +0.28
        // instead of swinging nearly a full circle back.
        float rotDelta = be.bookRotation - be.lastBookRotation;
        while (rotDelta >= (float) Math.PI) rotDelta -= 2F * (float) Math.PI;
        while (rotDelta < (float) -Math.PI) rotDelta += 2F * (float) Math.PI;
        state.bookYRot = be.lastBookRotation + rotDelta * partialTick;
        state.pageFlip = Mth.lerp(partialTick, be.pageAngle, be.nextPageAngle);
        state.bookOpen = Mth.lerp(partialTick, be.pageTurningSpeed, be.nextPageTurningSpeed);

        // Reset every frame because the state object is reused. It is set only when the block here
        // is the soul altar with LIT true.
        state.crystalLit = false;
        Level lvl = be.getLevel();
        if (lvl != null) {
            BlockPos pos = be.getBlockPos();
            BlockState bstate = lvl.getBlockState(pos);
            if (bstate.is(ModBlocks.SOUL_ALTAR) && bstate.getValue(SoulAltarBlock.LIT)) {
                state.crystalLit = true;
                AltarTint tint = bstate.getValue(SoulAltarBlock.TINT);
                state.crystalColor.set(SoulAltarLogic.tintColor(tint));
            }
        }

        state.hasFloatingItem = resolveItem(be, be.getHeadStack(), state.floatingItem);
        state.hasOrbitingItem = false;
        // The sacrifice item orbits only while a bind or unbind ritual is processing. Otherwise it
        // stays hidden even if the stack is present.
        if (be.isProcessing() && (be.isSoulBindRitual() || be.isSoulUnbindRitual())) {
            state.hasOrbitingItem = resolveItem(be, be.getSacrificeStack(), state.orbitingItem);
        }
    }

    private boolean resolveItem(SoulAltarBlockEntity be, ItemStack stack, ItemStackRenderState out) {
        // Clearing first means a false return leaves no stale model from an earlier frame.
        out.clear();
        Level level = be.getLevel();
        if (stack.isEmpty() || level == null) {
            return false;
        }
        itemModelResolver.updateForTopItem(out, stack, ItemDisplayContext.GROUND, level,
                itemOwner(level, be.getBlockPos()), 0);
        return true;
    }

    @Override
    public void submit(AltarRenderState state, PoseStack matrices, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        // Submitted before the push so the glow uses the untransformed block-space pose.
        renderCrystalGlow(state, matrices, collector);

        matrices.pushPose();
        matrices.translate(0.5F, 0.75F, 0.5F);
        // Bobs 0.01 blocks around a height of 0.85. sin(time * 0.1) repeats about every 63 ticks.
        matrices.translate(0F, 0.1F + Mth.sin(state.time * 0.1F) * 0.01F, 0F);
        matrices.mulPose(Axis.YP.rotation(-state.bookYRot));
        matrices.mulPose(Axis.ZP.rotationDegrees(80F));

        // The two page flips are offset by half a cycle, stretched and clamped to [0, 1]. For
        // example, a pageFlip of 0 gives left 0.25 * 1.6 - 0.3 = 0.1 and right 0.75 * 1.6 - 0.3 =
        // 0.9.
        float leftFlip = Mth.frac(state.pageFlip + 0.25F) * 1.6F - 0.3F;
        float rightFlip = Mth.frac(state.pageFlip + 0.75F) * 1.6F - 0.3F;
        BookModel.State bookState = BookModel.State.forAnimation(
                state.time, Mth.clamp(leftFlip, 0F, 1F), Mth.clamp(rightFlip, 0F, 1F), state.bookOpen);

        // The book texture is looked up on the block atlas, so the soul book textures must be
        // stitched there.
        SpriteId bookSprite = new SpriteId(TextureAtlas.LOCATION_BLOCKS, state.bookTexture);
        collector.submitModel(book, bookState, matrices, state.lightCoords,
                OverlayTexture.NO_OVERLAY, -1, bookSprite, sprites, 0, state.breakProgress);

        matrices.popPose();

        if (state.hasFloatingItem) {
            renderFloatingItem(state, state.floatingItem, 0.5, 0.5, matrices, collector);
        }
        if (state.hasOrbitingItem) {
            // 0.03 radians per tick gives one full orbit in about 209 ticks.
            double angle = state.time * 0.03;
            double orbitX = 0.5 + Math.cos(angle) * ORBIT_RADIUS;
            double orbitZ = 0.5 + Math.sin(angle) * ORBIT_RADIUS;
            renderFloatingItem(state, state.orbitingItem, orbitX, orbitZ, matrices, collector);
        }
    }

    private void renderFloatingItem(AltarRenderState state, ItemStackRenderState item,
                                    double x, double z, PoseStack matrices, SubmitNodeCollector collector) {
        matrices.pushPose();
        // Hovers at 1.5 blocks, bobbing by 0.06, and spins 2 degrees per tick (one turn per 180
        // ticks) at 1.25x size.
        matrices.translate(x, 1.5 + Mth.sin(state.time * 0.05F) * 0.06F, z);
        matrices.mulPose(Axis.YP.rotationDegrees(state.time * 2.0F));
        matrices.scale(1.25F, 1.25F, 1.25F);
        item.submit(matrices, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        matrices.popPose();
    }

    /**
     * Renders the {@code soul_altar_crystal_overlay} model at full brightness,
     * colored with the altar's tint, using only the quads with tint index 0.
     */
    private void renderCrystalGlow(AltarRenderState state, PoseStack matrices, SubmitNodeCollector collector) {
        if (!state.crystalLit) {
            return;
        }
        // The model is fetched every frame. A null result means it isn't loaded, and then no glow
        // is drawn.
        BlockStateModel overlayModel = ((FabricModelManager) Minecraft.getInstance().getModelManager())
                .getModel(CRYSTAL_OVERLAY_MODEL);
        if (overlayModel == null) {
            return;
        }

        List<BlockStateModelPart> parts = new ArrayList<>();
        // A fixed seed makes any weighted variant choice the same every frame, so the overlay does
        // not flicker between parts.
        overlayModel.collectParts(RandomSource.create(42L), parts);

        // Converts each 0..1 channel to a byte (for example, 0.5 rounds to 128) and packs it as
        // opaque ARGB.
        int r = Math.round(state.crystalColor.x() * 255F) & 0xFF;
        int g = Math.round(state.crystalColor.y() * 255F) & 0xFF;
        int b = Math.round(state.crystalColor.z() * 255F) & 0xFF;
        int packedColor = 0xFF000000 | (r << 16) | (g << 8) | b;

        RenderType glowType = RenderTypes.entityTranslucentEmissive(TextureAtlas.LOCATION_BLOCKS);

        collector.submitCustomGeometry(matrices, glowType, (pose, vertexConsumer) -> {
            QuadInstance quadInstance = new QuadInstance();
            quadInstance.setColor(packedColor);
            quadInstance.setLightCoords(FULL_BRIGHT_LIGHT);
            quadInstance.setOverlayCoords(OverlayTexture.NO_OVERLAY);

            for (BlockStateModelPart part : parts) {
                // Gathers the quads for every face direction plus the unculled quads under null,
                // with no face culling.
                for (Direction direction : Direction.values()) {
                    List<BakedQuad> quads = part.getQuads(direction);
                    emitTintedQuads(quads, pose, vertexConsumer, quadInstance);
                }
                emitTintedQuads(part.getQuads(null), pose, vertexConsumer, quadInstance);
            }
        });
    }

    private static void emitTintedQuads(List<BakedQuad> quads, PoseStack.Pose pose,
                                        VertexConsumer vertexConsumer, QuadInstance quadInstance) {
        for (BakedQuad q : quads) {
            // Only quads with tint index 0 are drawn; all other overlay quads are skipped.
            if (q.materialInfo().tintIndex() != 0) continue;
            vertexConsumer.putBakedQuad(pose, q, quadInstance);
        }
    }

    /**
     * Minimal item owner at the block's center with zero yaw, so item models resolve as if held at
     * the altar.
     */
    private static ItemOwner itemOwner(Level level, BlockPos pos) {
        Vec3 center = Vec3.atCenterOf(pos);
        return new ItemOwner() {
            @Override
            public Level level() {
                return level;
            }

            @Override
            public Vec3 position() {
                return center;
            }

            @Override
            public float getVisualRotationYInDegrees() {
                return 0F;
            }
        };
    }

    private static Identifier bookTexture(SoulAltarBlockEntity be) {
        SoulType soul = ModItems.getSoulHeartSoul(be.getHeadStack()).orElse(null);
        // Falls back to "default" when the head item carries no soul, giving
        // souls:entity/book/default.
        String texture = soul != null ? soul.id() : "default";
        return Identifier.fromNamespaceAndPath("souls", "entity/book/" + texture);
    }
}
