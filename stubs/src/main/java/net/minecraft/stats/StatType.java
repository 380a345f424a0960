// Stand-in for Minecraft's StatType (not served): a family of statistics, one per value.
package net.minecraft.stats;

public class StatType<T> {
    private final String name;

    public StatType(String name) { this.name = name; }

    public Stat<T> get(T value) { return new Stat<>(this, value); }
    @Override public String toString() { return name; }
}
