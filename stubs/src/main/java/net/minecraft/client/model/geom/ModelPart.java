// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A baked model part: boxes in 1/16 block units, a pose, and named children. */
public final class ModelPart {
    /** One box, with texture offsets already divided by the texture size. */
    public record Cube(float x0, float y0, float z0, float x1, float y1, float z1, float u, float v,
                       float du, float dv, float dw) {
    }

    public float f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }

    public void m_104306_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay,
            float red, float green, float blue, float alpha) {
        if (!f_104207_ || cubes.isEmpty() && children.isEmpty()) return;
        poseStack.m_85836_();
        m_104299_(poseStack);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        for (Cube c : cubes) {
            float a = c.u, b = c.v, w = c.du, h = c.dv, d = c.dw;
            // faces (down, up, west, north, east, south): corners as x/y/z bits, the normal, the texture rectangle
            face(buffer, pose, normal, c, new int[] {0, 1, 5, 4}, 0, -1, 0, a + d, b, a + d + w, b + d, light, overlay, red, green, blue, alpha);
            face(buffer, pose, normal, c, new int[] {2, 3, 7, 6}, 0, 1, 0, a + d + w, b + d, a + d + w + w, b, light, overlay, red, green, blue, alpha);
            face(buffer, pose, normal, c, new int[] {0, 4, 6, 2}, -1, 0, 0, a, b + d, a + d, b + d + h, light, overlay, red, green, blue, alpha);
            face(buffer, pose, normal, c, new int[] {0, 1, 3, 2}, 0, 0, -1, a + d, b + d, a + d + w, b + d + h, light, overlay, red, green, blue, alpha);
            face(buffer, pose, normal, c, new int[] {1, 5, 7, 3}, 1, 0, 0, a + d + w, b + d, a + d + w + d, b + d + h, light, overlay, red, green, blue, alpha);
            face(buffer, pose, normal, c, new int[] {4, 5, 7, 6}, 0, 0, 1, a + d + w + d, b + d, a + d + w + d + w, b + d + h, light, overlay, red, green, blue, alpha);
        }
        for (ModelPart child : children.values()) child.m_104306_(poseStack, buffer, light, overlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    private static void face(VertexConsumer buffer, Matrix4f pose, Matrix3f normal, Cube c, int[] corners,
            float nx, float ny, float nz, float u0, float v0, float u1, float v1, int light, int overlay,
            float red, float green, float blue, float alpha) {
        float[][] uv = {{u1, v0}, {u0, v0}, {u0, v1}, {u1, v1}};
        for (int i = 0; i < 4; i++) {
            int k = corners[i];
            float x = (k & 1) == 0 ? c.x0 : c.x1, y = (k & 2) == 0 ? c.y0 : c.y1, z = (k & 4) == 0 ? c.z0 : c.z1;
            buffer.m_252986_(pose, x / 16.0F, y / 16.0F, z / 16.0F).m_85950_(red, green, blue, alpha)
                    .m_7421_(uv[i][0], uv[i][1]).m_86008_(overlay).m_85969_(light)
                    .m_252939_(normal, nx, ny, nz).m_5752_();
        }
    }
}
