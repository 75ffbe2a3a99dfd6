// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** A shader known by name; no shader file is read or compiled. */
public class ShaderInstance {
    public final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this(location.toString());
    }
}
