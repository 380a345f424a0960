// Stand-in for Minecraft's ListTag (not served): an ordered list of tags.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    public ListTag(List<Tag> list) {
        this.list = list;
    }

    public Tag get(int index) { return list.get(index); }

    public int size() { return list.size(); }

    public Tag set(int index, Tag tag) { return list.set(index, tag); }

    public void add(int index, Tag tag) { list.add(index, tag); }

    public Tag remove(int index) { return list.remove(index); }

    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public int getIntOr(int index, int fallback) {
        return index >= 0 && index < size() ? get(index).asInt().orElse(fallback) : fallback;
    }

    public String getStringOr(int index, String fallback) {
        return index >= 0 && index < size() ? get(index).asString().orElse(fallback) : fallback;
    }

    public byte getId() { return TAG_LIST; }

    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }

    @Override
    public Optional<ListTag> asList() { return Optional.of(this); }

    @Override
    public String toString() { return list.stream().map(String::valueOf).collect(java.util.stream.Collectors.joining(",", "[", "]")); }
}
