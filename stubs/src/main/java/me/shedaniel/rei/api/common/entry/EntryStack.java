// Stand-in for REI's EntryStack (not served): a value shown in a slot; doubles as an icon.
package me.shedaniel.rei.api.common.entry;

import me.shedaniel.rei.api.client.gui.Renderer;

public interface EntryStack<T> extends Renderer {
    T getValue();
}
