// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** A list that refuses nulls; withSize gives a fixed-size list filled with a default. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E fill;

    private NonNullList(List<E> list, E fill) { this.list = list; this.fill = fill; }

    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E fill) {
        Object[] items = new Object[size];
        Arrays.fill(items, Objects.requireNonNull(fill));
        return new NonNullList<>((List<E>) Arrays.asList(items), fill);
    }

    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E e) { return list.set(i, Objects.requireNonNull(e)); }
    @Override public int size() { return list.size(); }
    @Override public void clear() { Collections.fill(list, fill); }
}
