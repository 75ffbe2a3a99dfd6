// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.nbt;

import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag m_129226_(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    static UUID loadUUID(IntArrayTag tag) {
        int[] a = tag.data;
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
}
