// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos m_123173_(int x, int y, int z) { return new SectionPos(x, y, z); }
}
