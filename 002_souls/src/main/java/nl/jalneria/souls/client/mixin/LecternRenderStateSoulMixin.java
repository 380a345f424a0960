/*
 * Adds a per-instance soul-book flag to each LecternRenderState through SoulLecternBookAccess; it
 * starts false and holds whatever the setter last stored.
 */
package nl.jalneria.souls.client.mixin;

import net.minecraft.client.renderer.blockentity.state.LecternRenderState;

import nl.jalneria.souls.client.SoulLecternBookAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LecternRenderState.class)
public class LecternRenderStateSoulMixin implements SoulLecternBookAccess {
    @Unique
    private boolean souls$soulBook;

    @Override
    public boolean souls$isSoulBook() {
        return souls$soulBook;
    }

    @Override
    public void souls$setSoulBook(boolean soulBook) {
        this.souls$soulBook = soulBook;
    }
}
