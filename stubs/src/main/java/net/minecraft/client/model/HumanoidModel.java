// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.model;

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
}
