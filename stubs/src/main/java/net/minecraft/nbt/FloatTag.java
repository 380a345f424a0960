// Stand-in for Minecraft's FloatTag (not served): one float value.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    public byte getId() { return TAG_FLOAT; }

    public FloatTag copy() { return this; }

    public Number box() { return value; }

    @Override
    public String toString() { return value + "f"; }
}
