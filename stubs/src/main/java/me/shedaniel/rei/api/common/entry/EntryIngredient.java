// Stand-in for REI's EntryIngredient (not served): an immutable list of alternative entries.
package me.shedaniel.rei.api.common.entry;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class EntryIngredient extends AbstractList<EntryStack<?>> {
    private static final EntryIngredient EMPTY = new EntryIngredient(List.of());
    private final List<EntryStack<?>> stacks;

    private EntryIngredient(List<EntryStack<?>> stacks) { this.stacks = stacks; }

    public static EntryIngredient empty() { return EMPTY; }

    public static EntryIngredient of(EntryStack<?>... stacks) { return new EntryIngredient(List.of(stacks)); }

    public static EntryIngredient of(Iterable<? extends EntryStack<?>> stacks) {
        List<EntryStack<?>> list = new ArrayList<>();
        stacks.forEach(list::add);
        return new EntryIngredient(List.copyOf(list));
    }

    @Override public EntryStack<?> get(int index) { return stacks.get(index); }
    @Override public int size() { return stacks.size(); }
}
