// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    final FluidState state = new FluidState(this);

    Fluid(String name) { this.name = name; }

    public FluidState m_76145_() { return state; }

    @Override public String toString() { return name; }
}
