// Stand-in for Simple Voice Chat's PacketEvent (not served): only what the mod calls.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public interface PacketEvent<T> extends Event {
    VoicechatConnection getSenderConnection();

    VoicechatConnection getReceiverConnection();
}
