// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

/** A named render type; equal names and textures give equal types, as the real cache does. */
public record RenderType(String name, ResourceLocation texture, VertexFormat.Mode mode) {
    private static final RenderType SOLID = new RenderType("solid", null, VertexFormat.Mode.QUADS);
    private static final RenderType CUTOUT = new RenderType("cutout", null, VertexFormat.Mode.QUADS);
    private static final RenderType LINES = new RenderType("lines", null, VertexFormat.Mode.LINES);
    private static final RenderType LEASH = new RenderType("leash", null, VertexFormat.Mode.TRIANGLE_STRIP);

    public static RenderType m_110451_() { return SOLID; }
    public static RenderType m_110463_() { return CUTOUT; }
    public static RenderType m_110504_() { return LINES; }
    public static RenderType m_110475_() { return LEASH; }

    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture, VertexFormat.Mode.QUADS);
    }
}
