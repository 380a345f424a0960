// Stand-in for Simple Voice Chat's LocationalSoundPacket (not served): the mod never reads it.
package de.maxhenkel.voicechat.api.packets;

public interface LocationalSoundPacket {}
