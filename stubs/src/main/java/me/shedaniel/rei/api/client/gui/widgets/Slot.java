// Stand-in for REI's Slot widget (not served): keeps its position, entries and role.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.rei.api.common.entry.EntryStack;

/**
 * Draws nothing, unlike REI's slot, which draws its background and entries.
 */
public class Slot extends Widget {
    public final Point point;
    public final List<EntryStack<?>> entries = new ArrayList<>();
    public boolean input;
    public boolean output;

    public Slot(Point point) { this.point = point; }

    public Slot entries(Collection<? extends EntryStack<?>> stacks) { entries.addAll(stacks); return this; }

    public Slot markInput() { input = true; output = false; return this; }

    public Slot markOutput() { output = true; input = false; return this; }
}
