// Stand-in for Minecraft's JukeboxSong (not served): a disc's song, known by its description.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public record JukeboxSong(Component description, float lengthInSeconds, int comparatorOutput) {
}
