// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        super(width, height);
    }
}
