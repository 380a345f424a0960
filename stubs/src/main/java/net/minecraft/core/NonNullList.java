// Stand-in for Minecraft's NonNullList (not served): a list that refuses nulls, optionally of fixed size filled with a default.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
	private final List<E> list;
	private final E defaultValue;

	protected NonNullList(List<E> list, E defaultValue) {
		this.list = list;
		this.defaultValue = defaultValue;
	}

	public static <E> NonNullList<E> create() { return new NonNullList<>(new ArrayList<>(), null); }

	/**
	 * No null check on defaultValue here, unlike Minecraft, which rejects a null default.
	 */
	@SuppressWarnings("unchecked")
	public static <E> NonNullList<E> withSize(int size, E defaultValue) {
		Object[] items = new Object[size];
		Arrays.fill(items, defaultValue);
		return new NonNullList<>(Arrays.asList((E[]) items), defaultValue);
	}

	@SafeVarargs
	public static <E> NonNullList<E> of(E defaultValue, E... values) { return new NonNullList<>(Arrays.asList(values), defaultValue); }

	@Override
	public E get(int index) { return list.get(index); }

	@Override
	public E set(int index, E value) { return list.set(index, java.util.Objects.requireNonNull(value)); }

	@Override
	public void add(int index, E value) { list.add(index, java.util.Objects.requireNonNull(value)); }

	@Override
	public E remove(int index) { return list.remove(index); }

	@Override
	public int size() { return list.size(); }

	@Override
	public void clear() {
		if (defaultValue == null) super.clear();
		else for (int i = 0; i < size(); i++) set(i, defaultValue);
	}
}
