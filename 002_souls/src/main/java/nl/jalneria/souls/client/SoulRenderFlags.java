package nl.jalneria.souls.client;

/** Client-side render state duck. */
public interface SoulRenderFlags {

    /** {@code true} while the player is possessing a mob. */
    boolean souls$isPossessing();

    /**
     * Each flag pairs a getter with this kind of setter. The souls$ prefix avoids name clashes
     * with the implementing class.
     */
    void souls$setPossessing(boolean value);

    /** {@code true} while the player is a Soulrender wielder. */
    boolean souls$isSoulrenderWielder();

    void souls$setSoulrenderWielder(boolean value);

    /** {@code true} while the possessed mob should be hidden. */
    boolean souls$isHidePossessedMob();

    void souls$setHidePossessedMob(boolean value);
}
