// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** One process plays both sides here, as single-player does: the client is present. */
    public static Dist dist = Dist.CLIENT;
}
