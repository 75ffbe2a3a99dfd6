/*
 * Builds and draws a head-mounted goggles model on top of HumanoidModel. create() defines the
 * seven standard humanoid parts with no cubes, hangs nine goggle cubes under the head part, bakes
 * the mesh at a 16 by 16 texture size, and then hides every part except the head. Rendering does
 * nothing while the head is hidden. Otherwise it applies the head's transform once and draws each
 * goggle part with its own fixed colour tint, passing only the caller's alpha through.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public final class FpvGogglesArmorModel extends HumanoidModel<LivingEntity> {
    /**
     * Each field holds one baked child of the head part, looked up by the name given in create();
     * a name missing from the mesh would make the constructor fail.
     */
    private final ModelPart frame;
    private final ModelPart lens;
    private final ModelPart leftStrap;
    private final ModelPart rightStrap;
    private final ModelPart rearBand;
    private final ModelPart antenna;
    private final ModelPart antennaTip;
    private final ModelPart leftLight;
    private final ModelPart rightLight;

    /**
     * Private, so instances come only from create(), whose mesh defines every fpv_ child looked up
     * here.
     */
    private FpvGogglesArmorModel(ModelPart root) {
        super(root);
        this.frame = f_102808_.m_171324_("fpv_frame");
        this.lens = f_102808_.m_171324_("fpv_lens");
        this.leftStrap = f_102808_.m_171324_("fpv_left_strap");
        this.rightStrap = f_102808_.m_171324_("fpv_right_strap");
        this.rearBand = f_102808_.m_171324_("fpv_rear_band");
        this.antenna = f_102808_.m_171324_("fpv_antenna");
        this.antennaTip = f_102808_.m_171324_("fpv_antenna_tip");
        this.leftLight = f_102808_.m_171324_("fpv_left_light");
        this.rightLight = f_102808_.m_171324_("fpv_right_light");
    }

    static FpvGogglesArmorModel create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // HumanoidModel's constructor looks up head, hat, body, both arms and both legs by name,
        // so all seven are defined even though none has cubes; the limb offsets give them humanoid
        // pivot positions.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));

        // Grows each box it is used on by 0.02 on every side; the lens, antenna, tip and lights
        // use no growth.
        CubeDeformation crisp = new CubeDeformation(0.02F);
        // The frame spans x -4.6 to 4.6 and z -5.35 to -4.1 before growth. The lens sits in front
        // of it at z -5.72 to -5.47, and the lights are further forward still at z -5.95 to -5.83.
        head.m_171599_("fpv_frame", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171488_(-4.6F, -6.1F, -5.35F, 9.2F, 2.9F, 1.25F, crisp), PartPose.f_171404_);
        head.m_171599_("fpv_lens", CubeListBuilder.m_171558_().m_171514_(0, 5)
                .m_171488_(-3.85F, -5.55F, -5.72F, 7.7F, 1.75F, 0.25F, CubeDeformation.f_171458_), PartPose.f_171404_);
        // The two straps mirror each other: the left covers x 4.05 to 4.8 and the right -4.8 to
        // -4.05. Both reach from z -4.15 back to 3.2, where the rear band (z 3.05 to 3.8) joins
        // them, and they share texture offset 0, 8.
        head.m_171599_("fpv_left_strap", CubeListBuilder.m_171558_().m_171514_(0, 8)
                .m_171488_(4.05F, -5.55F, -4.15F, 0.75F, 1.25F, 7.35F, crisp), PartPose.f_171404_);
        head.m_171599_("fpv_right_strap", CubeListBuilder.m_171558_().m_171514_(0, 8)
                .m_171488_(-4.8F, -5.55F, -4.15F, 0.75F, 1.25F, 7.35F, crisp), PartPose.f_171404_);
        head.m_171599_("fpv_rear_band", CubeListBuilder.m_171558_().m_171514_(0, 10)
                .m_171488_(-4.0F, -5.4F, 3.05F, 8.0F, 0.95F, 0.75F, crisp), PartPose.f_171404_);
        // The antenna covers x 3.15 to 3.4 and the wider tip covers 2.85 to 3.7, so both are
        // centred on x 3.275; the tip (y -9.1 to -8.75) sits just over the antenna top at -8.8.
        head.m_171599_("fpv_antenna", CubeListBuilder.m_171558_().m_171514_(0, 12)
                .m_171488_(3.15F, -8.8F, -4.75F, 0.25F, 2.45F, 0.25F, CubeDeformation.f_171458_), PartPose.f_171404_);
        head.m_171599_("fpv_antenna_tip", CubeListBuilder.m_171558_().m_171514_(3, 12)
                .m_171488_(2.85F, -9.1F, -4.95F, 0.85F, 0.35F, 0.35F, CubeDeformation.f_171458_), PartPose.f_171404_);
        head.m_171599_("fpv_left_light", CubeListBuilder.m_171558_().m_171514_(6, 12)
                .m_171488_(-3.55F, -4.55F, -5.95F, 0.55F, 0.45F, 0.12F, CubeDeformation.f_171458_), PartPose.f_171404_);
        head.m_171599_("fpv_right_light", CubeListBuilder.m_171558_().m_171514_(9, 12)
                .m_171488_(3.0F, -4.55F, -5.95F, 0.55F, 0.45F, 0.12F, CubeDeformation.f_171458_), PartPose.f_171404_);

        // Bakes the mesh against a 16 by 16 texture; every texture offset used above starts inside
        // that area.
        FpvGogglesArmorModel model = new FpvGogglesArmorModel(LayerDefinition.m_171565_(mesh, 16, 16).m_171564_());
        // Hides every part, then re-shows only the head, which carries the goggle children; the
        // render method below uses the head's visibility as its on/off switch.
        model.m_8009_(false);
        model.f_102808_.f_104207_ = true;
        return model;
    }

    /**
     * Ignores the incoming red, green and blue and substitutes a fixed tint per part, while alpha
     * is passed through unchanged.
     */
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        if (!this.f_102808_.f_104207_) {
            return;
        }

        // The push and the matching pop at the end keep the head transform from leaking into
        // whatever the caller draws next.
        poseStack.m_85836_();
        // Applies the head's position and rotation once; each child has a zero pose, so it renders
        // relative to the head.
        this.f_102808_.m_104299_(poseStack);

        render(this.frame, poseStack, buffer, packedLight, packedOverlay, 0.015F, 0.020F, 0.020F, alpha);
        render(this.leftStrap, poseStack, buffer, packedLight, packedOverlay, 0.010F, 0.012F, 0.012F, alpha);
        render(this.rightStrap, poseStack, buffer, packedLight, packedOverlay, 0.010F, 0.012F, 0.012F, alpha);
        render(this.rearBand, poseStack, buffer, packedLight, packedOverlay, 0.010F, 0.012F, 0.012F, alpha);
        // The lens gets a lighter blue-grey tint than the near-black frame, straps and antenna.
        render(this.lens, poseStack, buffer, packedLight, packedOverlay, 0.220F, 0.280F, 0.300F, alpha);
        render(this.antenna, poseStack, buffer, packedLight, packedOverlay, 0.025F, 0.030F, 0.030F, alpha);
        render(this.antennaTip, poseStack, buffer, packedLight, packedOverlay, 0.035F, 0.040F, 0.040F, alpha);
        // The left light is tinted green and the right light red.
        render(this.leftLight, poseStack, buffer, packedLight, packedOverlay, 0.120F, 1.000F, 0.260F, alpha);
        render(this.rightLight, poseStack, buffer, packedLight, packedOverlay, 1.000F, 0.180F, 0.150F, alpha);

        poseStack.m_85849_();
    }

    private static void render(ModelPart part, PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        part.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
