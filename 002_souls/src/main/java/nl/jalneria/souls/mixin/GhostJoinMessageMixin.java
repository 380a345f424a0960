/*
 * Rebuilds the join announcement made in PlayerList.placeNewPlayer. The redirect intercepts
 * vanilla's withStyle call on the join message and ignores both that message and the requested
 * formatting. It returns a new component instead: the joining player's display name in their soul
 * colour, followed by grey text. Both parts are set italic when SoulState reports the player as
 * eliminated.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.ChatFormatting;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.players.PlayerList;

import nl.jalneria.souls.soul.SoulState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Colors join messages by the joining player's soul.
 */
@Mixin(PlayerList.class)
public class GhostJoinMessageMixin {
    /**
     * Replace the yellow "joined the game" message: name in soul color, rest gray, italic when eliminated.
     */
    @Redirect(
            method = "placeNewPlayer",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/network/chat/MutableComponent;withStyle(Lnet/minecraft/ChatFormatting;)Lnet/minecraft/network/chat/MutableComponent;")
    )
    private MutableComponent souls$colorJoinMessageBySoul(
            MutableComponent text,
            ChatFormatting formatting,
            Connection connection,
            ServerPlayer player,
            CommonListenerCookie clientData
    ) {
        // The mixin instance is the PlayerList, so casting it gives the server needed to look up
        // soul data.
        MinecraftServer server = ((PlayerList) (Object) this).getServer();
        // The player comes from the redirected method's own parameters, captured after the
        // withStyle arguments.
        var data = SoulState.get(server).getOrAssign(player.getUUID());
        boolean italic = data.eliminated();
        // fromRgb takes the soul's packed RGB integer. Bold is set false explicitly rather than
        // left to inherit.
        Style nameStyle = Style.EMPTY
                .withColor(net.minecraft.network.chat.TextColor.fromRgb(data.soul().rgb()))
                .withBold(false)
                .withItalic(italic);
        Style restStyle = Style.EMPTY
                .withColor(net.minecraft.ChatFormatting.GRAY)
                .withBold(false)
                .withItalic(italic);
        // Copying keeps the player's own display name component from being restyled in place.
        MutableComponent name = player.getDisplayName().copy().setStyle(nameStyle);
        // A literal rather than a translatable text, so every client shows these English words
        // whatever its language.
        return name.append(Component.literal(" joined the game").setStyle(restStyle));
    }
}
