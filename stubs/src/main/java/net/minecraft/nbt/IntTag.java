// Stand-in for Minecraft's IntTag (not served): one int value.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    public static IntTag valueOf(int value) { return new IntTag(value); }

    public byte getId() { return TAG_INT; }

    public IntTag copy() { return this; }

    public Number box() { return value; }

    @Override
    public String toString() { return String.valueOf(value); }
}
