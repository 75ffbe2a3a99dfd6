// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.phys.shapes;

/** The full block or nothing: the only two shapes the mod makes. */
public class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) { this.empty = empty; }

    public boolean m_83281_() { return empty; }
}
