// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    final String data;

    private StringTag(String data) { this.data = data; }

    public static StringTag m_129297_(String s) { return new StringTag(java.util.Objects.requireNonNull(s)); }

    @Override public byte m_7060_() { return 8; }
    @Override public StringTag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    @Override public String toString() { return '"' + data + '"'; }
}
