/*
 * Draws the Lucas drone as three flat quads from PLATES in one vertex tint. They are rotated by
 * the entity's interpolated yaw, body pitch and roll through LucasDroneRenderMath. Nothing is
 * drawn in the local player's own FPV view of this drone, or when CubedFpvDroneRenderMath says a
 * controlled body should hide in first person. The parent render runs afterwards.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws the Lucas drone as flat plates: fuselage, wing and tail fin, in the pose of the entity. */
public class LucasDroneRenderer extends EntityRenderer<LucasDroneEntity> {
    /**
     * Serves as both the render-type texture and the entity texture. Every vertex samples uv 0.5,
     * 0.5, so the visible colour comes from the vertex tint.
     */
    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");
    // Each plate: two opposite corners {x0, y0, z0, x1, y1, z1}; a plate is flat in one axis.
    private static final float[][] PLATES = {
        {-0.12F, 0.3F, -1.1F, 0.12F, 0.3F, 0.9F},
        {-1.4F, 0.32F, -0.35F, 1.4F, 0.32F, 0.15F},
        {0.0F, 0.3F, 0.55F, 0.0F, 0.75F, 0.9F}
    };

    public LucasDroneRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 1.2F;
    }

    @Override
    public void m_7392_(LucasDroneEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Minecraft minecraft = Minecraft.m_91087_();
        // isUsingLinkedMonitorForDrone gives false for a null player.
        boolean controlling = SbwCompat.isUsingLinkedMonitorForDrone(minecraft.f_91074_, entity);
        if (DroneClientViewContext.isLocalFpvViewOf(entity)
            || CubedFpvDroneRenderMath.shouldHideControlledDroneBody(controlling, minecraft.f_91066_.m_92176_() == CameraType.FIRST_PERSON)) {
            return;
        }
        poseStack.m_85836_();
        // LucasDroneRenderMath subtracts 180 and this line adds it back, so the net yaw equals
        // CubedFpvDroneRenderMath's.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(LucasDroneRenderMath.renderYawDegrees(entity.getYaw(partialTicks)) + 180.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(LucasDroneRenderMath.renderBodyPitchDegrees(entity.getBodyPitch(partialTicks))));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(LucasDroneRenderMath.renderRollDegrees(entity.getRoll(partialTicks))));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(WHITE_TEXTURE));
        for (float[] p : PLATES) {
            // Only a plate whose two x corners are equal counts as the vertical fin; the others
            // lie flat at their y.
            boolean fin = p[0] == p[3];
            // Corners go round the plate: the fin spans y and z, the flat plates x and z.
            float[][] corners = fin
                ? new float[][]{{p[0], p[1], p[2]}, {p[0], p[4], p[2]}, {p[0], p[4], p[5]}, {p[0], p[1], p[5]}}
                : new float[][]{{p[0], p[1], p[2]}, {p[3], p[1], p[2]}, {p[3], p[1], p[5]}, {p[0], p[1], p[5]}};
            for (float[] c : corners) {
                // The normal is +X for the fin and +Y for the flat plates.
                consumer.m_252986_(matrix, c[0], c[1], c[2]).m_6122_(92, 98, 84, 255).m_7421_(0.5F, 0.5F)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, fin ? 1.0F : 0.0F, fin ? 0.0F : 1.0F, 0.0F).m_5752_();
            }
        }
        // The pose is popped before super, so the parent's drawing does not inherit these
        // rotations.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(LucasDroneEntity entity) {
        return WHITE_TEXTURE;
    }
}
