// Stand-in for Minecraft's TagValueOutput (not served): a ValueOutput that writes into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final CompoundTag tag;

    TagValueOutput(ProblemReporter reporter, CompoundTag tag) { this.reporter = reporter; this.tag = tag; }

    /**
     * The registries are ignored, so store always encodes with plain NbtOps. Minecraft encodes
     * through registry-aware ops built from them, which codecs naming registry entries need.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput(reporter, new CompoundTag());
    }
    public static TagValueOutput createWithoutContext(ProblemReporter reporter) { return new TagValueOutput(reporter, new CompoundTag()); }

    public CompoundTag buildResult() { return tag; }

    @Override public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).ifSuccess(t -> tag.put(key, t)).ifError(e -> reporter.report(key + ": " + e.message()));
    }
    @Override public <T> void storeNullable(String key, Codec<T> codec, T value) { if (value != null) store(key, codec, value); }
    @Override public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    @Override public void putByte(String key, byte value) { tag.putByte(key, value); }
    @Override public void putShort(String key, short value) { tag.putShort(key, value); }
    @Override public void putInt(String key, int value) { tag.putInt(key, value); }
    @Override public void putLong(String key, long value) { tag.putLong(key, value); }
    @Override public void putFloat(String key, float value) { tag.putFloat(key, value); }
    @Override public void putDouble(String key, double value) { tag.putDouble(key, value); }
    @Override public void putString(String key, String value) { tag.putString(key, value); }
    @Override public void putIntArray(String key, int[] value) { tag.putIntArray(key, value); }
    /**
     * The child writer shares this reporter, so its reports lack the enclosing key path that
     * Minecraft adds.
     */
    @Override public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new TagValueOutput(reporter, child);
    }
    @Override public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        tag.put(key, list);
        return new TypedOutputList<>() {
            @Override public void add(T value) {
                codec.encodeStart(NbtOps.INSTANCE, value).ifSuccess(list::add).ifError(e -> reporter.report(key + ": " + e.message()));
            }
            @Override public boolean isEmpty() { return list.isEmpty(); }
        };
    }
    @Override public void discard(String key) { tag.remove(key); }
    @Override public boolean isEmpty() { return tag.isEmpty(); }
}
