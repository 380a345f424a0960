/*
 * Hooks ChatTypeDecoration.decorate so that the message content argument is replaced before
 * vanilla builds the decorated chat line. The style is picked by comparing the decoration's
 * translation key with the mod's two keys.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ChatTypeDecoration;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Forces the chat message content color/style for the mod's chat-type decorations.
 *
 * Plain messages become white, emotes gray italic; other decorations are left untouched.
 */
@Mixin(ChatTypeDecoration.class)
public class ChatContentStyleMixin {
    /**
     * With HEAD and argsOnly, the returned Component takes the place of the content parameter for
     * the whole rest of decorate.
     */
    @ModifyVariable(
            method = "decorate",
            at = @At("HEAD"),
            argsOnly = true
    )
    private Component souls$styleChatContent(Component content) {
        // The mixin instance is the decoration itself, so the cast gives access to its
        // translationKey.
        ChatTypeDecoration self = (ChatTypeDecoration) (Object) this;
        Style style;
        if ("souls.chat.decoration".equals(self.translationKey())) {
            style = Style.EMPTY.withColor(ChatFormatting.WHITE).withBold(false);
        } else if ("souls.chat.decoration.emote".equals(self.translationKey())) {
            style = Style.EMPTY.withColor(ChatFormatting.GRAY).withItalic(true).withBold(false);
        } else {
            return content;
        }
        // The copy leaves the caller's component unchanged, and setStyle replaces its root style
        // outright, so any root colour or bold the content arrived with is dropped.
        return content.copy().setStyle(style);
    }
}
