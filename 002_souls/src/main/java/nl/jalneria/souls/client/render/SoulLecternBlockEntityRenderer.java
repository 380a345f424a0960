/*
 * Draws whatever a soul lectern holds. extractRenderState copies the block entity's data into a
 * LecternRenderState, and submit then draws from that state alone. A lore book becomes the book
 * model with a per-soul texture. Any other item is drawn as an item model, and a soul heart also
 * gets a floating name and owner label while the crosshair is on that lectern. Item and label
 * fields are cleared at the start of each extraction, so nothing from an earlier call leaks into a
 * frame with no soul or no lore.
 */
package nl.jalneria.souls.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.block.SoulLecternBlockEntity;
import nl.jalneria.souls.book.BookRitual;
import nl.jalneria.souls.item.SoulsLoreBookItem;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulType;

public class SoulLecternBlockEntityRenderer
        implements BlockEntityRenderer<SoulLecternBlockEntity, SoulLecternBlockEntityRenderer.LecternRenderState> {
    /**
     * Packed light coordinates at maximum block and sky light, so label text ignores world
     * lighting.
     */
    private static final int FULL_BRIGHT_LIGHT = 15728880;
    private final BookModel book;
    private final Font font;
    private final ItemModelResolver itemModelResolver;
    private final SpriteGetter sprites;

    /** Per-frame state: the held book/soul, its facing, and name-label info. */
    public static class LecternRenderState extends BlockEntityRenderState {
        /**
         * When false, submit draws nothing, and the other fields may hold stale values.
         */
        boolean present;
        boolean isBook;
        Direction facing = Direction.NORTH;
        Identifier bookTexture;
        final ItemStackRenderState soulItem = new ItemStackRenderState();
        /**
         * Only set on the non-book path; books never show a label.
         */
        boolean lookingAt;
        Component nameText;
        /**
         * ARGB with the alpha byte forced to opaque.
         */
        int nameColor;
        /**
         * Plain text of the held item's first lore line, or null.
         */
        String owner;
    }

    public SoulLecternBlockEntityRenderer(final BlockEntityRendererProvider.Context ctx) {
        this.book = new BookModel(ctx.bakeLayer(ModelLayers.BOOK));
        this.font = ctx.font();
        this.itemModelResolver = ctx.itemModelResolver();
        this.sprites = ctx.sprites();
    }

    @Override
    public LecternRenderState createRenderState() {
        return new LecternRenderState();
    }

    @Override
    public void extractRenderState(final SoulLecternBlockEntity be, final LecternRenderState state, final float partialTick,
                                   final Vec3 cameraPos, final ModelFeatureRenderer.CrumblingOverlay crumbling) {
        // Lets the base renderer fill the shared state fields before this class adds its own.
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, crumbling);
        final Level level = be.getLevel();
        // With no level, lightCoords keeps whatever value it already had.
        if (level != null) state.lightCoords = LevelRenderer.getLightCoords(level, be.getBlockPos());

        final ItemStack held = be.getHeldItem();
        state.present = !held.isEmpty();
        // These resets must come before the early return so an empty lectern carries no item or
        // label from an earlier call.
        state.soulItem.clear();
        state.nameText = null;
        state.owner = null;
        if (!state.present) return;

        final BlockState blockState = be.getBlockState();
        // Falls back to NORTH when the block state has no FACING property.
        state.facing = blockState.hasProperty(HorizontalDirectionalBlock.FACING)
                ? blockState.getValue(HorizontalDirectionalBlock.FACING)
                : Direction.NORTH;
        state.isBook = held.getItem() instanceof SoulsLoreBookItem;

        // The book path returns before the hover check, so lookingAt and the label fields stay
        // untouched.
        if (state.isBook) {
            state.bookTexture = bookTexture(held);
            return;
        }

        final Level lv = be.getLevel();
        // Resolves the model for the FIXED display context, with an owner at the block centre;
        // without a level the item state stays cleared and draws nothing.
        if (lv != null) itemModelResolver.updateForTopItem(state.soulItem, held, ItemDisplayContext.FIXED, lv, itemOwner(lv, be.getBlockPos()), 0);

        // On hover, show the soul heart's soul name (coloured by soul) and its owner.
        state.lookingAt = isLookingAt(be);
        // Only soul hearts get a label; for example rgb 0x3366CC becomes nameColor 0xFF3366CC.
        final SoulType soul = ModItems.getSoulHeartSoul(held).orElse(null);
        if (soul != null) {
            state.nameText = Component.literal(soul.displayName());
            state.nameColor = 0xFF000000 | soul.rgb();
            state.owner = ownerName(held);
        }
    }

    @Override
    public void submit(final LecternRenderState state, final PoseStack matrices, final SubmitNodeCollector collector,
                       final CameraRenderState camera) {
        // Nothing held means nothing is submitted, whatever the other fields hold.
        if (!state.present) return;
        if (state.isBook) {
            renderBook(state, matrices, collector);
        } else {
            renderSoul(state, matrices, collector, camera);
        }
    }

    private void renderBook(final LecternRenderState state, final PoseStack matrices,
                            final SubmitNodeCollector collector) {
        matrices.pushPose();
        // Centres the book above the block, turns it with the lectern's facing, then tilts it 67.5
        // degrees about Z before a small downward shift in the tilted frame.
        matrices.translate(0.5f, 1.0625f, 0.5f);
        final float yaw = state.facing.getClockWise().toYRot();
        matrices.mulPose(Axis.YP.rotationDegrees(-yaw));
        matrices.mulPose(Axis.ZP.rotationDegrees(67.5f));
        matrices.translate(0.0f, -0.125f, 0.0f);

        // Constant arguments give the same book pose every frame.
        final BookModel.State bookState = BookModel.State.forAnimation(0.0f, 0.1f, 0.9f, 1.2f);
        // Pick this soul's own open-book texture.
        final SpriteId bookSprite = new SpriteId(TextureAtlas.LOCATION_BLOCKS, state.bookTexture);
        collector.submitModel(book, bookState, matrices, state.lightCoords, OverlayTexture.NO_OVERLAY, -1,
                bookSprite, sprites, 0, state.breakProgress);
        matrices.popPose();
    }

    private void renderSoul(final LecternRenderState state, final PoseStack matrices,
                            final SubmitNodeCollector collector, final CameraRenderState camera) {
        matrices.pushPose();
        // Same facing turn as the book, then a 0.1 shift along the turned x-axis; the three
        // rotations lay the item down with a 25 degree tilt, at half size.
        matrices.translate(0.5, 1.035, 0.5);
        matrices.mulPose(Axis.YP.rotationDegrees(-state.facing.getClockWise().toYRot()));
        matrices.translate(0.1, 0.0, 0.0);
        matrices.mulPose(Axis.XP.rotationDegrees(-90.0F));
        matrices.mulPose(Axis.ZP.rotationDegrees(90.0F));
        matrices.mulPose(Axis.XP.rotationDegrees(25.0F));
        matrices.scale(0.5F, 0.5F, 0.5F);
        // The item uses full brightness instead of state.lightCoords, so it never darkens with the
        // world.
        state.soulItem.submit(matrices, collector, 15728880, OverlayTexture.NO_OVERLAY, 0);
        matrices.popPose();

        // The label needs both the crosshair on this lectern and a soul name from extraction.
        if (state.lookingAt && state.nameText != null) {
            renderLabel(state, matrices, collector, camera);
        }
    }

    private void renderLabel(final LecternRenderState state, final PoseStack matrices,
                             final SubmitNodeCollector collector, final CameraRenderState camera) {
        matrices.pushPose();
        // Anchors the label 2.1 blocks above the block's base and turns it to the camera; the
        // negative y scale flips text upright, since font y grows downward.
        matrices.translate(0.5, 2.1, 0.5);
        matrices.mulPose(camera.orientation);
        matrices.scale(0.025F, -0.025F, 0.025F);
        drawNameplateLine(state.nameText.getVisualOrderText(), 0.0F, state.nameColor, matrices, collector);
        // The owner line sits 10 font units below the name and is skipped when null or empty.
        if (state.owner != null && !state.owner.isEmpty()) {
            drawNameplateLine(Component.literal(state.owner).getVisualOrderText(), 10.0F, -5592406, matrices, collector);
        }
        matrices.popPose();
    }

    private void drawNameplateLine(final FormattedCharSequence text, final float y, final int color,
                                   final PoseStack matrices, final SubmitNodeCollector collector) {
        // Centres the text on x = 0; a width of 40 gives x = -20.
        final float x = -this.font.width(text) / 2.0F;
        final float bgOpacity = Minecraft.getInstance().options.getBackgroundOpacity(0.25F);
        // Two passes: a see-through pass with the background box keeps the text visible through
        // blocks, then a normal pass draws the real colour over it. The background alpha comes
        // from the player's options with 0.25 as the default, so 0.25 gives 63 shifted into the
        // top byte.
        collector.submitText(matrices, x, y, text, false, Font.DisplayMode.SEE_THROUGH,
                FULL_BRIGHT_LIGHT, 553648127, (int) (bgOpacity * 255.0F) << 24, 0);
        collector.submitText(matrices, x, y, text, false, Font.DisplayMode.NORMAL,
                FULL_BRIGHT_LIGHT, color, 0, 0);
    }

    /**
     * Whether the player is looking at this lectern (drives the name label).
     */
    private static boolean isLookingAt(final SoulLecternBlockEntity be) {
        final HitResult hit = Minecraft.getInstance().hitResult;
        // True only when the crosshair's target is a block at this exact position; entity hits and
        // misses give false.
        return hit instanceof BlockHitResult bhr && bhr.getBlockPos().equals(be.getBlockPos());
    }

    private static String ownerName(final ItemStack held) {
        final ItemLore lore = held.get(DataComponents.LORE);
        // The owner is the first lore line as plain text; a missing or empty lore list gives null.
        return (lore == null || lore.lines().isEmpty()) ? null : lore.lines().get(0).getString();
    }

    private static ItemOwner itemOwner(final Level level, final BlockPos pos) {
        final Vec3 center = Vec3.atCenterOf(pos);
        // A minimal owner at the block centre with zero rotation, enough for the item model
        // resolver.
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
                return 0.0F;
            }
        };
    }

    // ── Per‑soul open‑book texture (map the held lore book to its soul) ───

    /** The open-book texture variant for the held lore book, keyed off the soul it binds. */
    private static Identifier bookTexture(final ItemStack held) {
        // Matches on the registry path alone, ignoring the namespace; a book bound to a soul with
        // id s resolves to souls:entity/book/s.
        final SoulType soul = soulForBook(BuiltInRegistries.ITEM.getKey(held.getItem()).getPath());
        final String id = soul != null ? soul.id() : "default";
        return Identifier.fromNamespaceAndPath("souls", "entity/book/" + id);
    }

    /**
     * Maps a lore book item (by registry path) to the soul it binds, driven by the
     * {@link BookRitual} catalogue.
     */
    private static SoulType soulForBook(final String itemPath) {
        // Linear scan of the catalogue; the first ritual whose book item id equals the path wins.
        for (final BookRitual ritual : BookRitual.values()) {
            if (ritual.bookItemId().equals(itemPath)) {
                // The switch has no default, so every BookRitual constant needs a case here.
                return switch (ritual) {
                    case VIGIL -> SoulRegistry.VIGIL_SOUL;
                    case CORRUPTED -> SoulRegistry.CORRUPTED_SOUL;
                    case DRACONIC -> SoulRegistry.DRACONIC_SOUL;
                };
            }
        }
        // An unmatched path gives null, which selects the "default" texture.
        return null;
    }
}
