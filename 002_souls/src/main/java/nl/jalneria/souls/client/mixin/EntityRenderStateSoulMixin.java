/*
 * Adds four fields to every EntityRenderState: soul data and the possessing, soulrender-wielder
 * and hide-possessed-mob flags. It exposes them through SoulNameTagAccess and SoulRenderFlags, so
 * other code casts a render state to those interfaces to get or set them, as
 * GhostBodyVisibilityMixin does with the soul data.
 */
package nl.jalneria.souls.client.mixin;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import nl.jalneria.souls.client.SoulNameTagAccess;
import nl.jalneria.souls.client.SoulRenderFlags;
import nl.jalneria.souls.soul.PlayerSoulData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds the souls name-tag data and render flags to {@link EntityRenderState}.
 */
@Mixin(EntityRenderState.class)
public class EntityRenderStateSoulMixin implements SoulNameTagAccess, SoulRenderFlags {

    /**
     * Stays null until a setter runs; readers such as GhostBodyVisibilityMixin treat null as no
     * soul data.
     */
    @Unique private PlayerSoulData souls$soulData;
    /**
     * The flags start as false on each new state object until a setter changes them.
     */
    @Unique private boolean souls$possessing;
    @Unique private boolean souls$soulrenderWielder;
    @Unique private boolean souls$hidePossessedMob;

    @Override
    public PlayerSoulData souls$getSoulData() {
        return souls$soulData;
    }

    @Override
    public void souls$setSoulData(PlayerSoulData data) {
        this.souls$soulData = data;
    }

    @Override
    public boolean souls$isPossessing() {
        return souls$possessing;
    }

    @Override
    public void souls$setPossessing(boolean possessing) {
        this.souls$possessing = possessing;
    }

    @Override
    public boolean souls$isSoulrenderWielder() {
        return souls$soulrenderWielder;
    }

    @Override
    public void souls$setSoulrenderWielder(boolean wielder) {
        this.souls$soulrenderWielder = wielder;
    }

    @Override
    public boolean souls$isHidePossessedMob() {
        return souls$hidePossessedMob;
    }

    @Override
    public void souls$setHidePossessedMob(boolean hide) {
        this.souls$hidePossessedMob = hide;
    }
}
