// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Finds resources of the loaded mods on the class path, under assets/<namespace>/<path>. */
public class ResourceManager implements ResourceProvider {
    @Override
    public Optional<URL> m_213713_(ResourceLocation id) {
        return Optional.ofNullable(ResourceManager.class.getClassLoader().getResource("assets/" + id.m_135827_() + "/" + id.m_135815_()));
    }
}
