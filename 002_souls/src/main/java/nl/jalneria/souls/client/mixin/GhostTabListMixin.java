package nl.jalneria.souls.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;

import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides eliminated players from the tab list for living players.
 * Ghosts (viewers with eliminated status) receive the unfiltered list.
 *
 * <p>Also colors tab names by the player's soul color, in italics for eliminated players.</p>
 */
@Mixin(PlayerTabOverlay.class)
public class GhostTabListMixin {

    /**
     * Runs on the list vanilla has already built, so the filter sees the final entries. Ghost
     * viewers return early and see every player, eliminated ones included.
     */
    @Inject(method = "getPlayerInfos", at = @At("RETURN"), cancellable = true)
    private void souls$hideEliminatedFromTabList(CallbackInfoReturnable<List<PlayerInfo>> cir) {
        if (souls$viewerIsGhost()) {
            return;
        }
        List<PlayerInfo> filtered = cir.getReturnValue().stream()
                .filter(entry -> {
                    PlayerSoulData data = ClientSoulCache.get(entry.getProfile().id());
                    // A player with no cached soul data stays listed. Only a cached eliminated
                    // flag removes a row.
                    return data == null || !data.eliminated();
                })
                .toList();
        cir.setReturnValue(filtered);
    }

    private static boolean souls$viewerIsGhost() {
        LocalPlayer self = Minecraft.getInstance().player;
        // With no local player yet, the viewer counts as living, so the filter still applies.
        if (self == null) {
            return false;
        }
        PlayerSoulData data = ClientSoulCache.get(self.getUUID());
        return data != null && data.eliminated();
    }

    @Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
    private void souls$colorTabNameBySoul(PlayerInfo entry, CallbackInfoReturnable<Component> cir) {
        PlayerSoulData data = ClientSoulCache.get(entry.getProfile().id());
        if (data == null) {
            return;
        }
        SoulType soul = data.soul();
        if (soul == null) {
            return;
        }
        Component text = cir.getReturnValue();
        // Copies the component so the returned name is not changed in place. Italic is set in both
        // directions, so living players are explicitly non-italic.
        cir.setReturnValue(text.copy().setStyle(
                text.getStyle()
                        .withColor(TextColor.fromRgb(soul.rgb()))
                        .withItalic(data.eliminated())));
    }

    /**
     * Widens the first measured name width in {@code extractRenderState} by {@code SOULS_TAB_LIVES_RESERVE}
     * so the lives readout has room on each row. {@code require = 0} so a missing target is a no-op.
     */
    @ModifyExpressionValue(
            method = "extractRenderState",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/Font;width(Lnet/minecraft/network/chat/FormattedText;)I",
                    ordinal = 0),
            require = 0)
    private int souls$reserveTabLivesWidth(int nameWidth) {
        // Gated by the same showTabLives() toggle as souls$renderTabLives, so the extra width
        // appears only when the readout is drawn.
        return ClientSoulCache.showTabLives() ? nameWidth + SOULS_TAB_LIVES_RESERVE : nameWidth;
    }

    /**
     * Offsets grow when BetterPingDisplay is loaded, leaving room for its wider ping readout.
     */
    @Unique
    private static final boolean SOULS_BPD_LOADED =
            FabricLoader.getInstance().isModLoaded("betterpingdisplay");

    /**
     * Gap in pixels between the lives block and the right edge of the row, which is left for the
     * ping readout.
     */
    @Unique
    private static final int SOULS_TAB_PING_CLEARANCE = SOULS_BPD_LOADED ? 36 : 11;

    /**
     * Must cover the ping clearance, the 3px gap, the 10px heart block and the text. With the
     * defaults, 11 + 3 + 10 = 24 of 34, which leaves 10px for text such as "x3".
     */
    @Unique
    private static final int SOULS_TAB_LIVES_RESERVE = SOULS_BPD_LOADED ? 58 : 34;

    /**
     * Draws a soul-heart sprite plus "x{lives}" on each tab row, left of the ping area.
     */
    @Inject(method = "extractPingIcon", at = @At("TAIL"))
    private void souls$renderTabLives(
            GuiGraphicsExtractor context,
            int width,
            int x,
            int y,
            PlayerInfo entry,
            CallbackInfo ci
    ) {
        if (!ClientSoulCache.showTabLives()) {
            return;
        }
        PlayerSoulData data = ClientSoulCache.get(entry.getProfile().id());
        if (data == null || data.eliminated()) {
            // Eliminated players get no lives readout.
            return;
        }
        SoulType soul = data.soul();
        if (soul == null) {
            return;
        }
        // A corrupted soul draws the heart of its pre-corruption soul, prefixed with "corrupted_".
        String textureSoulId = data.isCorrupted()
                ? "corrupted_" + data.preCorruptionSoulId()
                : soul.id();
        // Necro-revived players use the half-life variant of their heart.
        String heartPath = data.necroRevived() ? "half_" + textureSoulId : textureSoulId;
        Identifier heart = Identifier.fromNamespaceAndPath(
                "souls", "textures/entity/heart/" + heartPath + ".png");

        // Necro-revived players display half a life lower than their actual count,
        // only when they have at least 1 full life.
        String livesText = "x" + (data.necroRevived() && data.lives() >= 1
                ? String.format("%.1f", data.lives() - 0.5)
                : String.valueOf(data.lives()));
        Minecraft client = Minecraft.getInstance();
        // 9px heart plus 1px gap, so the text starts at heartX + 10.
        int blockWidth = 10 + client.font.width(livesText);
        // Right-aligns the block 3px left of the ping clearance. Example: x=100, width=150,
        // clearance 11, blockWidth 22 gives 100 + 150 - 11 - 3 - 22 = 214.
        int heartX = x + width - SOULS_TAB_PING_CLEARANCE - 3 - blockWidth;

        // Draws the whole 9x9 texture at 9x9 size.
        context.blit(RenderPipelines.GUI_TEXTURED, heart,
                heartX, y, 0.0F, 0.0F, 9, 9, 9, 9);
        context.text(client.font, livesText, heartX + 10, y, 0xFFFFFFFF, true);
    }
}
