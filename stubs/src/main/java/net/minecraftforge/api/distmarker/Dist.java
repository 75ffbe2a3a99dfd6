// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
