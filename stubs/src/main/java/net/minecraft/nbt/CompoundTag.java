// Stand-in for Minecraft's CompoundTag (not served): a string-keyed map of tags.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    /**
     * Entries keep insertion order in this stub, so keySet, toString and the binary form follow
     * put order; Minecraft backs the compound with a HashMap, whose order is unspecified.
     */
    public CompoundTag() {
        this(new LinkedHashMap<>());
    }

    private CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    /**
     * This stub stores a null value, whereas Minecraft's put rejects one with an
     * IllegalArgumentException.
     */
    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }

    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }

    public void putLong(String key, long value) { put(key, LongTag.valueOf(value)); }

    public void putByte(String key, byte value) { put(key, ByteTag.valueOf(value)); }

    public void putShort(String key, short value) { put(key, ShortTag.valueOf(value)); }

    public void putFloat(String key, float value) { put(key, FloatTag.valueOf(value)); }

    public void putDouble(String key, double value) { put(key, DoubleTag.valueOf(value)); }

    public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf(value)); }

    public void putIntArray(String key, int[] value) { put(key, new IntArrayTag(value)); }

    public void putLongArray(String key, long[] value) { put(key, new LongArrayTag(value)); }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public void remove(String key) { tags.remove(key); }

    public Set<String> keySet() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public Optional<String> getString(String key) { return Optional.ofNullable(get(key)).flatMap(Tag::asString); }

    public Optional<Integer> getInt(String key) { return Optional.ofNullable(get(key)).flatMap(Tag::asInt); }

    public Optional<Long> getLong(String key) { return Optional.ofNullable(get(key)).flatMap(Tag::asLong); }

    public Optional<Double> getDouble(String key) { return Optional.ofNullable(get(key)).flatMap(Tag::asDouble); }

    public Optional<Boolean> getBoolean(String key) { return Optional.ofNullable(get(key)).flatMap(Tag::asBoolean); }

    public Optional<CompoundTag> getCompound(String key) { return Optional.ofNullable(get(key)).flatMap(Tag::asCompound); }

    public Optional<ListTag> getList(String key) { return Optional.ofNullable(get(key)).flatMap(Tag::asList); }

    public Optional<int[]> getIntArray(String key) { return get(key) instanceof IntArrayTag t ? Optional.of(t.getAsIntArray()) : Optional.empty(); }

    public Optional<long[]> getLongArray(String key) { return get(key) instanceof LongArrayTag t ? Optional.of(t.getAsLongArray()) : Optional.empty(); }

    public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }

    public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }

    public long getLongOr(String key, long fallback) { return getLong(key).orElse(fallback); }

    public double getDoubleOr(String key, double fallback) { return getDouble(key).orElse(fallback); }

    public float getFloatOr(String key, float fallback) { return getDouble(key).map(Double::floatValue).orElse(fallback); }

    public boolean getBooleanOr(String key, boolean fallback) { return getBoolean(key).orElse(fallback); }

    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    /** Encodes value with codec into NBT and puts it under key (nothing is put when encoding fails). */
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).ifSuccess(tag -> put(key, tag));
    }

    /** Decodes the tag under key with codec; empty when absent or undecodable. */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = get(key);
        if (tag == null) return Optional.empty();
        DataResult<T> result = codec.parse(NbtOps.INSTANCE, tag);
        return result.result();
    }

    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && get(k) instanceof CompoundTag mine) mine.merge(c);
            else put(k, v.copy());
        });
        return this;
    }

    public byte getId() { return TAG_COMPOUND; }

    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    @Override
    public Optional<CompoundTag> asCompound() { return Optional.of(this); }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        // Keys are printed bare in this stub; Minecraft's SNBT output quotes any key with
        // characters other than letters, digits and a few symbols.
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
