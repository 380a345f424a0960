// Stand-in for Simple Voice Chat's ServerPlayer wrapper (not served): wraps the game's player.
package de.maxhenkel.voicechat.api;

public interface ServerPlayer {
    /** The platform player object (the game's ServerPlayer). */
    Object getPlayer();
}
