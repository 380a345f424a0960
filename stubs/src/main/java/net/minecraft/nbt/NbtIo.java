// Stand-in for Minecraft's NbtIo (not served): the binary NBT form (type byte, then payload), as sent on the wire,
// and the gzip-compressed file form (a named root compound) that structure templates are saved in.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        writePayload(tag, out);
    }

    /**
     * Only nesting depth is limited in this stub; Minecraft's reader also charges each tag's size
     * to an NbtAccounter and fails once its quota is spent.
     */
    public static Tag readAnyTag(DataInput in) throws IOException {
        return readPayload(in.readByte(), in, 0);
    }

    /** Reads a gzip-compressed file: the root compound's type byte and (ignored) name, then its payload. */
    public static CompoundTag readCompressed(InputStream in) throws IOException {
        DataInput data = new DataInputStream(new GZIPInputStream(in));
        byte type = data.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        data.readUTF();
        return (CompoundTag) readPayload(type, data, 0);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof ByteTag t) out.writeByte(t.value());
        else if (tag instanceof ShortTag t) out.writeShort(t.value());
        else if (tag instanceof IntTag t) out.writeInt(t.value());
        else if (tag instanceof LongTag t) out.writeLong(t.value());
        else if (tag instanceof FloatTag t) out.writeFloat(t.value());
        else if (tag instanceof DoubleTag t) out.writeDouble(t.value());
        else if (tag instanceof StringTag t) out.writeUTF(t.value());
        else if (tag instanceof IntArrayTag t) {
            out.writeInt(t.size());
            for (int v : t.getAsIntArray()) out.writeInt(v);
        } else if (tag instanceof LongArrayTag t) {
            out.writeInt(t.size());
            for (long v : t.getAsLongArray()) out.writeLong(v);
        } else if (tag instanceof ListTag t) {
            // Mixed lists go as compounds, each non-compound element wrapped under the "" key.
            byte type = t.isEmpty() ? Tag.TAG_END : t.get(0).getId();
            boolean mixed = t.stream().anyMatch(e -> e.getId() != type);
            out.writeByte(mixed ? Tag.TAG_COMPOUND : type);
            out.writeInt(t.size());
            for (Tag e : t) {
                if (mixed && !(e instanceof CompoundTag)) {
                    CompoundTag wrapper = new CompoundTag();
                    wrapper.put("", e);
                    e = wrapper;
                }
                writePayload(e, out);
            }
        } else if (tag instanceof CompoundTag t) {
            for (String key : t.keySet()) {
                Tag value = t.get(key);
                out.writeByte(value.getId());
                out.writeUTF(key);
                writePayload(value, out);
            }
            out.writeByte(Tag.TAG_END);
        }
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] data = new long[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readLong();
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int size = in.readInt();
                List<Tag> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    Tag e = readPayload(elementType, in, depth + 1);
                    if (e instanceof CompoundTag c && c.size() == 1 && c.contains("")) e = c.get("");
                    list.add(e);
                }
                return new ListTag(list);
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String key = in.readUTF();
                    tag.put(key, readPayload(t, in, depth + 1));
                }
                return tag;
            }
            // Type 7, the byte array tag that Minecraft reads, falls through to here and throws in
            // this stub.
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
}
