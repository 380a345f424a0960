/*
 * Recolours the sender name when a chat type is bound from a command source, by redirecting the
 * inner call to the three-argument bind. If the source is a player, the name gets that player's
 * soul colour, loses bold and turns italic once eliminated; any other source gets the original
 * call unchanged.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;

import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ChatType.class)
public class GhostEmoteColorMixin {

    /**
     * The last two parameters are bind(ResourceKey, CommandSourceStack)'s own arguments, which Mixin passes after the
     * redirected call's arguments.
     */
    @Redirect(
        method = "bind(Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/commands/CommandSourceStack;)Lnet/minecraft/network/chat/ChatType$Bound;",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/network/chat/ChatType;bind(Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/core/RegistryAccess;Lnet/minecraft/network/chat/Component;)Lnet/minecraft/network/chat/ChatType$Bound;"
        )
    )
    private static ChatType.Bound souls$colorEmoteSenderName(
        ResourceKey<ChatType> typeKey,
        RegistryAccess registryManager,
        Component name,
        ResourceKey<ChatType> calledTypeKey,
        CommandSourceStack source
    ) {
        // getPlayer returns null when the command source is not a player, such as the console or a
        // command block.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            return ChatType.bind(typeKey, registryManager, name);
        }

        PlayerSoulData data = SoulState.get(player.level().getServer())
            .getOrAssign(player.getUUID());
        // Unlike the chat redirect, this starts from Style.EMPTY, so the incoming name's own
        // top-level style is replaced rather than extended.
        Style style = Style.EMPTY.withColor(TextColor.fromRgb(data.soul().rgb())).withBold(false);
        if (data.eliminated()) {
            style = style.withItalic(true);
        }

        // copy() leaves the caller's name component untouched; the registry access passed to the
        // redirected call is reused.
        return ChatType.bind(
            typeKey,
            registryManager,
            name.copy().setStyle(style)
        );
    }
}
