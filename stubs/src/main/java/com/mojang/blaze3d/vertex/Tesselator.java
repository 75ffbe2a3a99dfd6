// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** The shared immediate builder; each draw (end or BufferUploader) is kept in {@link #drawn}. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    public final List<BufferBuilder.RenderedBuffer> drawn = new ArrayList<>();
    private final BufferBuilder builder = new BufferBuilder();

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    public void m_85914_() {
        drawn.add(builder.m_231175_());
    }
}
