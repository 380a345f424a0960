package nl.jalneria.souls.client;

import nl.jalneria.souls.soul.PlayerSoulData;

/** Duck attaching cached {@link PlayerSoulData} for name tag rendering. */
public interface SoulNameTagAccess {

    /**
     * The souls$ prefix keeps these names apart from the implementing class's own members.
     */
    PlayerSoulData souls$getSoulData();

    void souls$setSoulData(PlayerSoulData data);
}
