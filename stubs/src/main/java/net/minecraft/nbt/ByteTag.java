// Stand-in for Minecraft's ByteTag (not served): one byte value.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    /**
     * This stub makes a new record on every call, whereas Minecraft returns cached instances.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public static ByteTag valueOf(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }

    public byte getId() { return TAG_BYTE; }

    public ByteTag copy() { return this; }

    public Number box() { return value; }

    @Override
    public String toString() { return value + "b"; }
}
