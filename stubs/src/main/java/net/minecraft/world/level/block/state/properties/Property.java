// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block-state property with its possible values in order. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    protected Property(String name, Class<T> valueClass, List<T> values) {
        this.name = name;
        this.valueClass = valueClass;
        this.values = List.copyOf(values);
    }

    public Class<T> m_61709_() { return valueClass; }
    public List<T> m_6908_() { return values; }

    @Override
    public String toString() { return name; }
}
