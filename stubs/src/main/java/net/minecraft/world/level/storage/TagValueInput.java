// Stand-in for Minecraft's TagValueInput (not served): a ValueInput that reads a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        this.reporter = reporter; this.lookup = lookup; this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, lookup, tag);
    }

    /**
     * This decodes with plain NbtOps, so the lookup given to create is never used. Minecraft
     * decodes through registry-aware ops built from that lookup, which codecs naming registry
     * entries need.
     */
    @Override public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = tag.get(key);
        if (t == null) return Optional.empty();
        return codec.parse(NbtOps.INSTANCE, t).ifError(e -> reporter.report(key + ": " + e.message())).result();
    }
    /**
     * Children share the parent's reporter, so a report names only the leaf key, not the path of
     * enclosing keys that Minecraft's reports carry.
     */
    @Override public Optional<ValueInput> child(String key) { return tag.getCompound(key).map(c -> new TagValueInput(reporter, lookup, c)); }
    @Override public ValueInput childOrEmpty(String key) { return child(key).orElseGet(() -> new TagValueInput(reporter, lookup, new CompoundTag())); }
    @Override public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return tag.getList(key).map(list -> {
            List<T> values = new ArrayList<>();
            for (Tag t : list) codec.parse(NbtOps.INSTANCE, t).ifError(e -> reporter.report(key + ": " + e.message())).result().ifPresent(values::add);
            return typed(values);
        });
    }
    @Override public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) { return list(key, codec).orElseGet(() -> typed(List.of())); }

    private static <T> TypedInputList<T> typed(List<T> values) {
        return new TypedInputList<T>() {
            @Override public boolean isEmpty() { return values.isEmpty(); }
            @Override public Stream<T> stream() { return values.stream(); }
            @Override public Iterator<T> iterator() { return values.iterator(); }
        };
    }
    @Override public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
    @Override public byte getByteOr(String key, byte fallback) { return tag.getInt(key).map(Integer::byteValue).orElse(fallback); }
    @Override public int getShortOr(String key, short fallback) { return tag.getInt(key).orElse((int) fallback); }
    @Override public Optional<Integer> getInt(String key) { return tag.getInt(key); }
    @Override public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    @Override public Optional<Long> getLong(String key) { return tag.getLong(key); }
    @Override public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }
    @Override public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }
    @Override public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
    @Override public Optional<String> getString(String key) { return tag.getString(key); }
    @Override public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }
    @Override public Optional<int[]> getIntArray(String key) { return tag.getIntArray(key); }
    @Override public HolderLookup.Provider lookup() { return lookup; }
}
