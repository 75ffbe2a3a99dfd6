// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    @Override public byte m_7060_() { return 11; }
    @Override public IntArrayTag m_6426_() { return new IntArrayTag(data.clone()); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    @Override public String toString() { return Arrays.toString(data); }
}
