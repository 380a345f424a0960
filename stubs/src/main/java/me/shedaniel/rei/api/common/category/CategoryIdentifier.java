// Stand-in for REI's CategoryIdentifier (not served): an id, equal by value.
package me.shedaniel.rei.api.common.category;

import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.resources.Identifier;

public final class CategoryIdentifier<D extends Display> {
    private final Identifier id;

    private CategoryIdentifier(Identifier id) { this.id = id; }

    public static <D extends Display> CategoryIdentifier<D> of(Identifier id) { return new CategoryIdentifier<>(id); }

    public Identifier getIdentifier() { return id; }

    @Override public boolean equals(Object o) { return o instanceof CategoryIdentifier<?> c && c.id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public String toString() { return id.toString(); }
}
