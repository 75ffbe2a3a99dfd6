// Stand-in of Minecraft 1.20.1: a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** Only the head part is kept; the body parts are not used here. */
public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart f_102808_;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.m_171324_("head");
    }

    public void m_8009_(boolean visible) {
        f_102808_.f_104207_ = visible;
    }

    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        f_102808_.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
