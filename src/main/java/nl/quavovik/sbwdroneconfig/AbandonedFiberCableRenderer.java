/*
 * Draws the client's abandoned cables each frame after translucent blocks, from the map kept by
 * AbandonedFiberCableClient. init must get the mod bus, so that client setup can register the
 * class on the Forge bus. The pose stack is shifted by the camera position, each cable goes to
 * FiberOpticCableRenderer.renderStaticCable with one shared vertex consumer, and the loop stops at
 * the configured number of drawn cables.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Matrix4f;

/**
 * Teken abandoned kabels als statische fiber strengen.
 */
public final class AbandonedFiberCableRenderer {
    private AbandonedFiberCableRenderer() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(AbandonedFiberCableRenderer::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(AbandonedFiberCableRenderer.class);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Only this one stage draws, so the cables are added once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        if (AbandonedFiberCableClient.cables().isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }

        Vec3 cameraPos = event.getCamera().m_90583_();
        double maxRenderDistance = AddonConfig.fiberCableMaxRenderDistance();
        int maxVisibleCables = AddonConfig.maxVisibleFiberCables();

        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Shifting by the negative camera position lets cable points be passed in world
        // coordinates.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110475_());
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        int rendered = 0;
        for (AbandonedFiberCableData.CableRecord cable : AbandonedFiberCableClient.cables()) {
            // The cap counts only cables for which renderStaticCable returned true, so cables it
            // skips use up no slots.
            if (rendered >= maxVisibleCables) {
                break;
            }

            if (FiberOpticCableRenderer.renderStaticCable(
                    consumer,
                    matrix,
                    level,
                    cameraPos,
                    cable.points(),
                    maxRenderDistance)) {
                rendered++;
            }
        }

        // This pop matches the push above, so later stages get the pose stack unchanged; then the
        // batch for the same render type is finished.
        poseStack.m_85849_();
        buffers.m_109912_(RenderType.m_110475_());
    }
}
