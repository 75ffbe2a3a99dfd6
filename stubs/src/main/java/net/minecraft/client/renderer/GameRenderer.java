// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    public boolean renderHand = true, renderBlockOutline = true;
    public int levelFrames;

    public static ShaderInstance m_172811_() { return POSITION_COLOR; }
    public static ShaderInstance m_172817_() { return POSITION_TEX; }
    public Camera m_109153_() { return mainCamera; }
    public LightTexture m_109154_() { return lightTexture; }
    public void m_172736_(boolean render) { renderHand = render; }
    public void m_172775_(boolean render) { renderBlockOutline = render; }

    /** Draws no world: sets the camera up on the camera entity, as a level frame does, posts each stage in order and counts the frame. */
    public void m_109089_(float partialTick, long nanoTime, PoseStack poseStack) {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity entity = minecraft.m_91288_();
        if (minecraft.f_91073_ != null && entity != null) {
            CameraType type = minecraft.f_91066_.m_92176_();
            mainCamera.m_90575_(minecraft.f_91073_, entity, !type.m_90612_(), type.m_90613_(), partialTick);
        }
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, partialTick, mainCamera));
        }
        levelFrames++;
    }
}
