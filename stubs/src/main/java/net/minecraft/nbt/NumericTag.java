// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.nbt;

/** A number tag (byte 1, short 2, int 3, long 4, float 5, double 6); one class stands for all six. */
public final class NumericTag implements Tag {
    private final byte id;
    final Number value;

    NumericTag(int id, Number value) { this.id = (byte) id; this.value = value; }

    @Override public byte m_7060_() { return id; }
    @Override public NumericTag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return o instanceof NumericTag t && t.id == id && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
    @Override public String toString() { return String.valueOf(value); }
}
