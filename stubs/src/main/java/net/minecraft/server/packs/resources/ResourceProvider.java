// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Finds a resource by id; here a resource is a URL on the class path. */
public interface ResourceProvider {
    Optional<URL> m_213713_(ResourceLocation id);
}
