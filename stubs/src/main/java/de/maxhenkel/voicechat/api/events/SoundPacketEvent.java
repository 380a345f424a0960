// Stand-in for Simple Voice Chat's SoundPacketEvent (not served).
package de.maxhenkel.voicechat.api.events;

public interface SoundPacketEvent<T> extends PacketEvent<T> {}
