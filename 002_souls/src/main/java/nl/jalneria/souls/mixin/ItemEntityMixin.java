/*
 * Two hooks on ItemEntity.hurtServer tie dropped soul items to player state. The HEAD hook makes a
 * soul heart whose owner is eliminated immune to damage, while four ritual item kinds stay
 * breakable. The RETURN hook acts only when the hit has removed the entity. It then applies
 * consequences according to the stack: a life passed on via an elimination book, a death for a
 * self-sacrifice heart, and ritual release plus elimination for ritual soul items. An item linked
 * to a corrupted victim eliminates that victim.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import nl.jalneria.souls.book.EliminationBookHandler;
import nl.jalneria.souls.lives.LivesManager;
import nl.jalneria.souls.necro.CorruptedRitualState;
import nl.jalneria.souls.necro.DraconicRitualState;
import nl.jalneria.souls.necro.VigilRitualState;
import nl.jalneria.souls.registry.ModItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
public class ItemEntityMixin {
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void souls$protectEliminationHeart(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // The item's own level is checked rather than the level parameter.
        ItemEntity self = (ItemEntity) (Object) this;
        if (!(self.level() instanceof ServerLevel serverWorld)) {
            return;
        }

        ItemStack stack = self.getItem();
        // The four ritual item kinds return before the owner check so they can still be destroyed,
        // which triggers their handling in onDamage.
        if (ModItems.isDraconicSoulItem(stack)) {
            return;
        }
        if (ModItems.isCorruptedSoulItem(stack)) {
            return;
        }
        if (ModItems.isVigilSoulItem(stack)) {
            return;
        }
        if (ModItems.isVigilRevertItem(stack)) {
            return;
        }
        // Setting a return value on this cancellable HEAD hook ends hurtServer early, so the item
        // takes no damage and reports false. Stacks with no owner, or whose owner is not
        // eliminated, fall through to vanilla.
        ModItems.getSoulHeartOwner(stack).ifPresent(owner -> {
            if (LivesManager.isEliminated(serverWorld.getServer(), owner)) {
                cir.setReturnValue(false);
            }
        });
    }

    /**
     * Runs after vanilla has applied the damage. A hit cancelled by the hook above never reaches
     * here.
     */
    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void souls$onDamage(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        ItemEntity self = (ItemEntity) (Object) this;
        // Removal shows that this hit destroyed the item, and hits it survives stop here. The
        // effects below therefore fire at most once per destroyed item entity.
        if (!self.isRemoved()) {
            return;
        }

        if (!(self.level() instanceof ServerLevel serverWorld)) {
            return;
        }

        // The checks below are independent ifs, not alternatives, so a stack matching several of
        // them triggers each effect in the order written.
        ItemStack stack = self.getItem();

        // Elimination book destroyed -> give a life via the book
        EliminationBookHandler.getTarget(stack).ifPresent(target ->
                EliminationBookHandler.getWriter(stack).ifPresent(writer ->
                        LivesManager.giveLifeViaBook(serverWorld.getServer(), writer, target)
                )
        );

        // Self-sacrifice heart destroyed -> owner dies
        if (ModItems.isSelfSacrifice(stack)) {
            // A self-sacrifice stack with no recorded owner does nothing.
            ModItems.getSoulHeartOwner(stack).ifPresent(owner ->
                    LivesManager.killViaDestroyedSacrificeHeart(serverWorld.getServer(), owner)
            );
        }

        // Draconic soul item destroyed -> ritual ends, owner eliminated
        if (ModItems.isDraconicSoulItem(stack)) {
            // The ritual state is released before the owner is eliminated. The same order is kept
            // for all three ritual kinds.
            ModItems.getSoulHeartOwner(stack).ifPresent(owner -> {
                DraconicRitualState.get(serverWorld.getServer()).release();
                LivesManager.eliminateInstantly(serverWorld.getServer(), owner);
            });
        }

        // Corrupted soul item destroyed -> ritual ends, owner eliminated
        if (ModItems.isCorruptedSoulItem(stack)) {
            ModItems.getSoulHeartOwner(stack).ifPresent(owner -> {
                CorruptedRitualState.get(serverWorld.getServer()).release();
                LivesManager.eliminateInstantly(serverWorld.getServer(), owner);
            });
        }

        // Vigil soul item destroyed -> ritual ends, owner eliminated
        if (ModItems.isVigilSoulItem(stack)) {
            ModItems.getSoulHeartOwner(stack).ifPresent(owner -> {
                VigilRitualState.get(serverWorld.getServer()).release();
                LivesManager.eliminateInstantly(serverWorld.getServer(), owner);
            });
        }

        // Item linked to a corrupted victim destroyed -> victim eliminated
        ModItems.getCorruptedVictimLink(stack).ifPresent(victimId ->
            LivesManager.eliminateCorruptedVictim(serverWorld.getServer(), victimId));
    }
}
