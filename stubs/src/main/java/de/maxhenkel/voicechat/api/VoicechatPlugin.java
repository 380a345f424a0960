// Stand-in for Simple Voice Chat's VoicechatPlugin (not served): only what the mod's plug-in implements.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
    String getPluginId();

    default void registerEvents(EventRegistration registration) {}
}
