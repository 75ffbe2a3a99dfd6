// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class LevelRenderer {
    /** There is no lighting here, so every place is fully lit. */
    public static int m_109541_(Level level, BlockPos pos) {
        // The real method packs the sky and block light read from the level at the position; this
        // stub ignores both arguments and returns the full-bright value every time.
        return LightTexture.f_173040_;
    }

    /** The twelve edges of the box as 24 line vertices. */
    public static void m_109646_(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        double[] xs = {box.f_82288_, box.f_82291_}, ys = {box.f_82289_, box.f_82292_}, zs = {box.f_82290_, box.f_82293_};
        for (int axis = 0; axis < 3; axis++) {
            for (int a = 0; a < 2; a++) {
                for (int b = 0; b < 2; b++) {
                    for (int end = 0; end < 2; end++) {
                        double x = axis == 0 ? xs[end] : xs[a];
                        double y = axis == 1 ? ys[end] : axis == 0 ? ys[a] : ys[b];
                        double z = axis == 2 ? zs[end] : zs[b];
                        consumer.m_252986_(pose, (float) x, (float) y, (float) z).m_85950_(red, green, blue, alpha)
                                .m_252939_(normal, axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0).m_5752_();
                    }
                }
            }
        }
    }

    /** Six quads of a solid box (used by the stand-in item, block and GeckoLib renderers). */
    public static void filledBox(PoseStack poseStack, VertexConsumer consumer, float x0, float y0, float z0,
            float x1, float y1, float z1, int light) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        float[][][] faces = {
            {{x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}, {x1, y0, z0}, {0, 0, -1}},
            {{x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}, {x0, y0, z1}, {0, 0, 1}},
            {{x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}, {x0, y0, z0}, {-1, 0, 0}},
            {{x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}, {x1, y0, z1}, {1, 0, 0}},
            {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}, {0, 1, 0}},
            {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}, {0, -1, 0}}};
        for (float[][] face : faces) {
            for (int i = 0; i < 4; i++) {
                consumer.m_252986_(pose, face[i][0], face[i][1], face[i][2]).m_6122_(255, 255, 255, 255)
                        .m_7421_(i < 2 ? 0 : 1, i % 3 == 0 ? 1 : 0).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                        .m_252939_(normal, face[4][0], face[4][1], face[4][2]).m_5752_();
            }
        }
    }
}
