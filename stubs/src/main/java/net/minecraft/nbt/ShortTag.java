// Stand-in for Minecraft's ShortTag (not served): one short value.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    public byte getId() { return TAG_SHORT; }

    public ShortTag copy() { return this; }

    public Number box() { return value; }

    @Override
    public String toString() { return value + "s"; }
}
