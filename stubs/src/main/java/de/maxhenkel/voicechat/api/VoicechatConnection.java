// Stand-in for Simple Voice Chat's VoicechatConnection (not served): only what the mod calls.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    ServerPlayer getPlayer();
}
