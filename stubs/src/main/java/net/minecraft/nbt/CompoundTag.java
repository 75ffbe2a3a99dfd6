// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys iterate in insertion order in this stub, so copies and key sets keep that order;
     * Minecraft keeps them in a HashMap, whose order is not insertion order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag m_128365_(String key, Tag value) { return tags.put(key, java.util.Objects.requireNonNull(value)); }
    public void m_128379_(String key, boolean v) { tags.put(key, new NumericTag(1, (byte) (v ? 1 : 0))); }
    public void m_128405_(String key, int v) { tags.put(key, new NumericTag(3, v)); }
    public void m_128356_(String key, long v) { tags.put(key, new NumericTag(4, v)); }
    public void m_128350_(String key, float v) { tags.put(key, new NumericTag(5, v)); }
    public void m_128347_(String key, double v) { tags.put(key, new NumericTag(6, v)); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    public void m_128362_(String key, UUID id) { tags.put(key, NbtUtils.m_129226_(id)); }

    public Tag m_128423_(String key) { return tags.get(key); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** Whether key holds a tag of the type id; 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.m_7060_() == type || type == 99 && t instanceof NumericTag);
    }
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.data.length == 4; }
    public Set<String> m_128431_() { return tags.keySet(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public void m_128473_(String key) { tags.remove(key); }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.value : 0; }
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public int m_128451_(String key) { return number(key).intValue(); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public float m_128457_(String key) { return number(key).floatValue(); }
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.data : ""; }
    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag a) || a.data.length != 4) throw new IllegalArgumentException("No UUID under " + key);
        return NbtUtils.loadUUID(a);
    }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** The list under key when its elements have the type id (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
    }

    @Override public byte m_7060_() { return 10; }
    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints the Java map form, such as {a=1}, unlike Minecraft, which prints SNBT text such as
     * {a:1b}.
     */
    @Override public String toString() { return tags.toString(); }
}
