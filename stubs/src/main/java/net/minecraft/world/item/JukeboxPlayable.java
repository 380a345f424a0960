// Stand-in for Minecraft's JukeboxPlayable (not served): the component marking an item as a music disc.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public record JukeboxPlayable(Holder<JukeboxSong> song) {
}
