// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package com.mojang.blaze3d.pipeline;

/** An offscreen target that keeps its size, clear colour and whether it is bound for writing. */
public abstract class RenderTarget {
    private static int nextTextureId = 1;
    public int f_83915_;
    public int f_83916_;
    public final float[] clearColor = new float[4];
    public boolean writing;
    public int clears;
    private int colorTextureId;

    protected RenderTarget(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
        colorTextureId = nextTextureId++;
    }

    public void m_83931_(float red, float green, float blue, float alpha) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }

    public void m_83954_(boolean onOsx) { clears++; }
    public void m_83947_(boolean setViewport) { writing = true; }
    public void m_83970_() { writing = false; }
    public void m_83930_() { colorTextureId = -1; }
    public int m_83975_() { return colorTextureId; }
}
