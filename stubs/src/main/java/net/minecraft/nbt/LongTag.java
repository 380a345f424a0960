// Stand-in for Minecraft's LongTag (not served): one long value.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long value) { return new LongTag(value); }

    public byte getId() { return TAG_LONG; }

    public LongTag copy() { return this; }

    public Number box() { return value; }

    @Override
    public String toString() { return value + "L"; }
}
