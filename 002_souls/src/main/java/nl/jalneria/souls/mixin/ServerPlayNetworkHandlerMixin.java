/*
 * Stops a player riding a possessed mob from swapping hands or opening the mob's inventory, and
 * copies their arm swing onto that mob. It also acts after a book is signed: a written book naming
 * its writer turns into a self-sacrifice soul heart, and any other written book that matches a
 * soul is bound to that soul. All four hooks read the shadowed connection player, so every check
 * applies to whoever sent the packet.
 */
package nl.jalneria.souls.mixin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.FilteredText;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import nl.jalneria.souls.book.EliminationBookHandler;
import nl.jalneria.souls.ghost.PossessionAttachment;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.omnipotent.OmnipotentState;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulState;
import nl.jalneria.souls.soul.SoulType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public class ServerPlayNetworkHandlerMixin {

    /**
     * The player this connection serves; the hooks read its vehicle and inventory.
     */
    @Shadow
    public ServerPlayer player;

    // Block swapping hands while the player's vehicle is a possessed mob.
    @Inject(method = "handlePlayerAction", at = @At("HEAD"), cancellable = true)
    private void souls$blockOffhandSwapWhilePossessing(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        // Cancelling at HEAD drops the whole packet, so the swap never happens; every other
        // action, such as digging, still reaches vanilla handling.
        if (packet.getAction() == ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND
                && PossessionAttachment.isPossessed(player.getVehicle())) {
            ci.cancel();
        }
    }

    // Block opening the ridden mob's inventory while the player's vehicle is a possessed mob.
    @Inject(method = "handlePlayerCommand", at = @At("HEAD"), cancellable = true)
    private void souls$blockRideableInventoryWhilePossessing(ServerboundPlayerCommandPacket packet, CallbackInfo ci) {
        // Only OPEN_INVENTORY is dropped; other commands such as sprint toggles pass through
        // untouched.
        if (packet.getAction() == ServerboundPlayerCommandPacket.Action.OPEN_INVENTORY
                && PossessionAttachment.isPossessed(player.getVehicle())) {
            ci.cancel();
        }
    }

    // Mirror the player's swing onto the possessed mob so the attack is visible on the mob.
    @Inject(method = "handleAnimate", at = @At("TAIL"))
    private void souls$mirrorSwingToPossessedMob(ServerboundSwingPacket packet, CallbackInfo ci) {
        // Injected at TAIL, so vanilla handles the player's own swing first; the mob then swings
        // the same hand the packet names.
        if (player.getVehicle() instanceof Mob mob && PossessionAttachment.isPossessed(mob)) {
            mob.swing(packet.getHand());
        }
    }

    /** When a player signs a book, handle self-sacrifice or bind the book to a matching soul. */
    @Inject(method = "signBook", at = @At("RETURN"))
    private void souls$onAddBook(FilteredText title, List<FilteredText> pages, int slot, CallbackInfo ci) {
        // The server is needed for every soul lookup below; with none, the signed book is left as
        // vanilla made it.
        MinecraftServer server = player.level().getServer();
        if (server == null) return;

        // Injected at RETURN, so the slot already holds the signed result; anything that is not a
        // written book is left alone.
        ItemStack stack = player.getInventory().getItem(slot);
        if (stack.getItem() != Items.WRITTEN_BOOK) return;

        // Special case: a book naming the writer themselves is a self-sacrifice.
        List<String> pageStrings = pages.stream().map(FilteredText::raw).toList();
        // Matching uses the raw, unfiltered title and page text, and a non-null result means the
        // book names its own writer.
        PlayerSoulData selfVictim = EliminationBookHandler.findSelfSacrifice(server, title.raw(), pageStrings, player.getUUID());
        if (selfVictim != null) {
            // The three refusals below run in order and each stops with a red message that leaves
            // the book intact; when the writer has no soul data, none of them apply.
            PlayerSoulData myData = SoulState.get(server).get(player.getUUID());
            if (myData != null && myData.isCorrupted()) {
                player.sendSystemMessage(Component.literal("A corrupted soul can't be sacrificed.").withStyle(ChatFormatting.RED));
                return;
            }
            if (myData != null && myData.sacrificeHeartOutstanding()) {
                player.sendSystemMessage(Component.literal("You already have an outstanding soul heart - use or lose it first.").withStyle(ChatFormatting.RED));
                return;
            }
            if (myData != null && myData.isBound()) {
                player.sendSystemMessage(Component.literal("A Soul Bound soul can't be sacrificed - unbind first.").withStyle(ChatFormatting.RED));
                return;
            }
            // A null result means the sacrifice did not go through, so the written book stays in
            // the slot.
            PlayerSoulData result = LivesManager.selfSacrifice(server, player.getUUID());
            if (result == null) return;

            // Build the self-sacrifice heart from the pre-soulless soul.
            // If the player holds omnipotence, pass along the original soul from the omnipotent state.
            SoulType originalSoul = SoulRegistry.byId(result.preSoullessSoulId());
            OmnipotentState omniState = OmnipotentState.get(server);
            // The omnipotent state's original soul id is passed only while this player holds
            // omnipotence; otherwise it is null.
            String omniOrigSoul = omniState.isHeld(player.getUUID()) ? omniState.originalSoulId() : null;
            ItemStack selfHeart = ModItems.markSelfSacrifice(ModItems.createOwnSoulHeart(player.getUUID(), player.getGameProfile().name(), originalSoul, omniOrigSoul));
            // Record the lives count from before the sacrifice
            if (myData != null) ModItems.setSacrificeLives(selfHeart, LivesManager.lifeAmount(myData));
            // The heart replaces the written book in the same slot, which consumes the book.
            player.getInventory().setItem(slot, selfHeart);

            // The message depends on the bound flag of the data returned after the sacrifice, not
            // the data read before it.
            String msg = result.isBound()
                    ? "You have sacrificed half a heart from your shared soul bond."
                    : "You have sacrificed your soul - only half a heart remains.";
            player.sendSystemMessage(Component.literal(msg).withStyle(ChatFormatting.RED));
            // Returning here means a self-sacrifice book is never also bound to another player's
            // soul.
            return;
        }

        // Reached only when the book does not name its writer; without a match, the written book
        // stays as it is.
        PlayerSoulData match = EliminationBookHandler.findMatch(server, title.raw(), pageStrings);
        if (match == null) return;

        // Tag, rebuild appearance, replace stack
        EliminationBookHandler.tagBook(stack, player.getUUID(), match.player());
        // tagBook changes the stack in place, and the stack returned by applyValidatedAppearance
        // is what goes back into the slot.
        player.getInventory().setItem(slot, EliminationBookHandler.applyValidatedAppearance(stack));
        player.sendSystemMessage(Component.literal("This book has been bound to " + match.soul().displayName() + "'s soul.").withStyle(ChatFormatting.GREEN));
    }
}
