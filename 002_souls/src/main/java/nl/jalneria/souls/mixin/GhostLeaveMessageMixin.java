/*
 * Rebuilds the leave announcement made in ServerGamePacketListenerImpl.removePlayerFromWorld in
 * the same way as the join message. Vanilla's withStyle call is redirected and its arguments are
 * ignored. The result is the leaving player's name in their soul colour and the rest in grey, all
 * italic when the player is eliminated.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import nl.jalneria.souls.soul.SoulState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Colors leave messages by the leaving player's soul.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public class GhostLeaveMessageMixin {
    /**
     * Binds to the listener's own player field, which holds the player whose connection is being
     * removed.
     */
    @Shadow
    public ServerPlayer player;

    /**
     * Replace the yellow "left the game" message: name in soul color, rest gray, italic when eliminated.
     */
    @Redirect(
            method = "removePlayerFromWorld",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/network/chat/MutableComponent;withStyle(Lnet/minecraft/ChatFormatting;)Lnet/minecraft/network/chat/MutableComponent;")
    )
    private MutableComponent souls$colorLeaveMessageBySoul(MutableComponent text, ChatFormatting formatting) {
        // The server comes from the player's current level, because this listener is not a
        // PlayerList.
        var server = this.player.level().getServer();
        var data = SoulState.get(server).getOrAssign(this.player.getUUID());
        boolean italic = data.eliminated();
        // The styles match the join message so that joins and leaves look alike in chat.
        Style nameStyle = Style.EMPTY
                .withColor(net.minecraft.network.chat.TextColor.fromRgb(data.soul().rgb()))
                .withBold(false)
                .withItalic(italic);
        Style restStyle = Style.EMPTY
                .withColor(net.minecraft.ChatFormatting.GRAY)
                .withBold(false)
                .withItalic(italic);
        // Copying keeps the player's display name component from being restyled in place.
        MutableComponent name = this.player.getDisplayName().copy().setStyle(nameStyle);
        // This is fixed English text, not a translation key.
        return name.append(Component.literal(" left the game").setStyle(restStyle));
    }
}
