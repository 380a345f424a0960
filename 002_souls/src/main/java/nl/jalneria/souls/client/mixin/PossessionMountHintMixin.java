/*
 * Swaps the text built by Component.translatable inside the client's passenger-packet handler for
 * a possession-exit hint when the local player is riding a possessed entity. Every other call runs
 * with its own key and arguments.
 */
package nl.jalneria.souls.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;

import nl.jalneria.souls.client.SoulsKeybinds;
import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ClientPacketListener.class)
public class PossessionMountHintMixin {

    @WrapOperation(
        method = "handleSetEntityPassengersPacket",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/network/chat/Component;translatable(Ljava/lang/String;[Ljava/lang/Object;)Lnet/minecraft/network/chat/MutableComponent;"
        )
    )
    private MutableComponent souls$possessionExitHint(String key, Object[] args, Operation<MutableComponent> original, @Local(ordinal = 0) Entity entity) {
        LocalPlayer localPlayer = Minecraft.getInstance().player;
        // The captured entity is the handler's first Entity local. All three checks must pass
        // before the hint is used. The hint shows whatever key is bound to the possession-exit
        // keybind, so rebinding that key changes the message.
        if (localPlayer != null && localPlayer.getVehicle() == entity && PossessionAttachment.isPossessed(entity)) {
            return Component.translatable("souls.possession.mount_hint", SoulsKeybinds.possessionExit().getTranslatedKeyMessage());
        }
        return original.call(key, args);
    }
}
