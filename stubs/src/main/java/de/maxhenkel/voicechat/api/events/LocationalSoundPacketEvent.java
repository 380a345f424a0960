// Stand-in for Simple Voice Chat's LocationalSoundPacketEvent (not served).
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;

public interface LocationalSoundPacketEvent extends SoundPacketEvent<LocationalSoundPacket> {}
