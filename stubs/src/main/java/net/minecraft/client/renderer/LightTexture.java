// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int f_173040_ = 15728880;
    public boolean lightLayerOn;

    public void m_109896_() { lightLayerOn = true; }
    public void m_109891_() { lightLayerOn = false; }
}
