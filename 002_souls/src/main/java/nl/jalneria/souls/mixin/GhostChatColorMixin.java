/*
 * Recolours the sender name in chat messages the server broadcasts for a player. The redirect
 * replaces the ChatType.bind(key, entity) call inside broadcastChatMessage, looks up the sender's
 * soul data in the server-wide SoulState and binds the chat type to a restyled copy of the display
 * name.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ServerGamePacketListenerImpl.class)
public class GhostChatColorMixin {

    @Shadow
    public ServerPlayer player;

    /**
     * Swaps the sender parameters built in broadcastChatMessage for ones whose name has the sender's soul
     * colour and turns italic once eliminated. The redirected entity argument is ignored; the name
     * always comes from player.
     */
    @Redirect(
        method = "broadcastChatMessage",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/network/chat/ChatType;bind(Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/network/chat/ChatType$Bound;"
        )
    )
    private ChatType.Bound souls$colorChatSenderName(
        ResourceKey<ChatType> typeKey,
        Entity entity
    ) {
        // The soul data is fetched again for each message by UUID; its soul().rgb() and
        // eliminated() values decide the style below.
        PlayerSoulData data = SoulState.get(player.level().getServer())
            .getOrAssign(player.getUUID());
        Component name = player.getDisplayName();
        // withColor replaces only the colour of the display name's own style and keeps its other
        // attributes; withBold(false) turns bold off even if the base style had it.
        Style style = name.getStyle().withColor(TextColor.fromRgb(data.soul().rgb())).withBold(false);
        if (data.eliminated()) {
            style = style.withItalic(true);
        }
        // The three-argument bind takes a registry access, so it comes from the player's level;
        // copy() means the display name component itself is left unmodified.
        return ChatType.bind(
            typeKey,
            player.level().registryAccess(),
            name.copy().setStyle(style)
        );
    }
}
