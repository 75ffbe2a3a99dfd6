// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;

/** Draws a block as a unit cube in its registered layer (solid when none); no block models here. */
public class BlockRenderDispatcher {
    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        if (state.m_60795_()) return;
        RenderType type = ItemBlockRenderTypes.LAYERS.getOrDefault(state.m_60734_(), RenderType.m_110451_());
        LevelRenderer.filledBox(poseStack, buffer.m_6299_(type), 0, 0, 0, 1, 1, 1, light);
    }
}
