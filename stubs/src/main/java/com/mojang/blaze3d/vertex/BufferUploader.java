// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        Tesselator.m_85913_().drawn.add(buffer);
    }
}
