/*
 * Draws the drone as its item model, scaled up and turned by the drone's interpolated yaw, pitch
 * and roll, plus a three-blade spinning propeller built from raw quads. The body is skipped when
 * the local player controls this drone through a linked monitor or views through it. The whole
 * render is skipped for a read-only camera intercept. The propeller is drawn inside the same pose
 * as the item, so it follows every rotation. Angle conversion comes from LucasDroneRenderMath,
 * with a half turn added to yaw.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class BayraktarTb2Renderer extends EntityRenderer<BayraktarTb2Entity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation(
        "sbwdroneconfig",
        "textures/item/ukrainian_bayraktar_tb2.png"
    );
    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");
    private static final float BODY_TRANSLATION_Y = 0.22F;
    private static final float BODY_VISUAL_SCALE = 1.45F;
    private static final float MODEL_YAW_CORRECTION_DEGREES = 180.0F;
    private static final float ITEM_FIXED_SCALE = 1.0F;
    /**
     * The propeller hub is given in the item model's unit space, and the blades span from 0.13 to
     * 0.88 away from it.
     */
    private static final double[] PUSHER_PROPELLER_CENTER = new double[] { 0.0, 1.142, -1.156 };
    private static final float PUSHER_PROPELLER_INNER_RADIUS = 0.13F;
    private static final float PUSHER_PROPELLER_OUTER_RADIUS = 0.88F;
    private static final float PUSHER_PROPELLER_ROOT_HALF_WIDTH = 0.035F;
    private static final float PUSHER_PROPELLER_TIP_HALF_WIDTH = 0.085F;
    /**
     * At 105 degrees a tick, or 2100 degrees a second at 20 ticks, the propeller turns about 5.8
     * times a second.
     */
    private static final float PUSHER_PROPELLER_SPIN_DEGREES_PER_TICK = 105.0F;

    public BayraktarTb2Renderer(EntityRendererProvider.Context context) {
        super(context);
        // This sets the shadow radius to 6.
        this.f_114477_ = 6.0F;
    }

    public void m_7392_(
        BayraktarTb2Entity entity,
        float entityYaw,
        float partialTicks,
        PoseStack poseStack,
        @NotNull MultiBufferSource buffer,
        int packedLight
    ) {
        // A read-only camera intercept draws nothing, not even the parent renderer's part.
        if (!DroneClientViewContext.isReadOnlyCameraIntercept(entity)) {
            Minecraft minecraft = Minecraft.m_91087_();
            Player player = minecraft.f_91074_;
            boolean controllingDrone = SbwCompat.isUsingLinkedMonitorForDrone(player, entity);
            boolean suppressedCameraBody = DroneClientViewContext.activeDroneEntity(minecraft) == entity;
            // The body is hidden only from the local player who is piloting this drone or viewing
            // through it; other players still see it.
            boolean usePseudoItemRenderer = !controllingDrone && !suppressedCameraBody;
            if (usePseudoItemRenderer) {
                poseStack.m_85836_();
                // Scaling comes first, so the 0.22 lift is in scaled units: 0.22 × 1.45 ≈ 0.32
                // blocks. Yaw, pitch and roll then apply in that order around the lifted point.
                poseStack.m_85841_(BODY_VISUAL_SCALE, BODY_VISUAL_SCALE, BODY_VISUAL_SCALE);
                poseStack.m_85837_(0.0, BODY_TRANSLATION_Y, 0.0);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(renderYawDegrees(entity, partialTicks)));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(LucasDroneRenderMath.renderBodyPitchDegrees(entity.getBodyPitch(partialTicks))));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(LucasDroneRenderMath.renderRollDegrees(entity.getRoll(partialTicks))));
                Minecraft.m_91087_()
                    .m_91291_()
                    .m_269128_(
                        new ItemStack(AddonItems.UKRAINIAN_BAYRAKTAR_TB2.get()),
                        ItemDisplayContext.FIXED,
                        packedLight,
                        OverlayTexture.f_118083_,
                        poseStack,
                        buffer,
                        entity.m_9236_(),
                        entity.m_19879_()
                    );
                // The propeller is drawn before the pop, so it takes on the scale, lift and all
                // three rotations.
                renderPusherPropeller(entity, partialTicks, poseStack, buffer, packedLight);
                poseStack.m_85849_();
            }

            // The parent render still runs when the body is hidden.
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }
    }

    public ResourceLocation m_5478_(BayraktarTb2Entity entity) {
        return TEXTURE;
    }

    /**
     * This adds 180 to the converted yaw, turning the item model around: a converted yaw of 30
     * renders at 210.
     */
    private static float renderYawDegrees(BayraktarTb2Entity entity, float partialTicks) {
        return LucasDroneRenderMath.renderYawDegrees(entity.getYaw(partialTicks)) + MODEL_YAW_CORRECTION_DEGREES;
    }

    private static void renderPusherPropeller(
        BayraktarTb2Entity entity,
        float partialTicks,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight
    ) {
        poseStack.m_85836_();
        poseStack.m_85841_(ITEM_FIXED_SCALE, ITEM_FIXED_SCALE, ITEM_FIXED_SCALE);
        // The half-unit shift on each axis matches the item model's centring, so the hub constants
        // use the model's 0 to 1 coordinates.
        poseStack.m_85837_(-0.5, -0.5, -0.5);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // All three blades go into one buffer with the plain white texture, so their colour comes
        // only from the vertex colour.
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110458_(WHITE_TEXTURE));
        // The angle grows with the tick count plus the partial tick; at tick 10 with partial 0.5
        // it is 1102.5 degrees. The blades sit 120 degrees apart.
        float baseAngle = (entity.f_19797_ + partialTicks) * PUSHER_PROPELLER_SPIN_DEGREES_PER_TICK;
        renderPusherPropellerBlade(vertexConsumer, matrix, normal, PUSHER_PROPELLER_CENTER, baseAngle, packedLight);
        renderPusherPropellerBlade(vertexConsumer, matrix, normal, PUSHER_PROPELLER_CENTER, baseAngle + 120.0F, packedLight);
        renderPusherPropellerBlade(vertexConsumer, matrix, normal, PUSHER_PROPELLER_CENTER, baseAngle + 240.0F, packedLight);
        poseStack.m_85849_();
    }

    private static void renderPusherPropellerBlade(
        VertexConsumer vertexConsumer,
        Matrix4f matrix,
        Matrix3f normal,
        double[] center,
        float angleDegrees,
        int packedLight
    ) {
        // Each blade is a flat trapezoid in the XY plane at the centre's Z. It runs from 0.13 to
        // 0.88 out from the centre, with a half width of 0.035 at the root widening to 0.085 at
        // the tip. Vertices go root, root, tip, tip, so the quad's edges never cross.
        double angle = Math.toRadians(angleDegrees);
        // forward points along the blade and side is forward turned by +90 degrees. At 0 degrees,
        // forward is (1, 0) and side is (0, 1). That puts the root vertices at y 1.177 and 1.107
        // at x 0.13, and the tips at y 1.057 and 1.227 at x 0.88.
        double forwardX = Math.cos(angle);
        double forwardY = Math.sin(angle);
        double sideX = -forwardY;
        double sideY = forwardX;
        double cx = center[0];
        double cy = center[1];
        double cz = center[2];
        putPusherPropellerVertex(
            vertexConsumer,
            matrix,
            normal,
            cx + forwardX * PUSHER_PROPELLER_INNER_RADIUS + sideX * PUSHER_PROPELLER_ROOT_HALF_WIDTH,
            cy + forwardY * PUSHER_PROPELLER_INNER_RADIUS + sideY * PUSHER_PROPELLER_ROOT_HALF_WIDTH,
            cz,
            packedLight
        );
        putPusherPropellerVertex(
            vertexConsumer,
            matrix,
            normal,
            cx + forwardX * PUSHER_PROPELLER_INNER_RADIUS - sideX * PUSHER_PROPELLER_ROOT_HALF_WIDTH,
            cy + forwardY * PUSHER_PROPELLER_INNER_RADIUS - sideY * PUSHER_PROPELLER_ROOT_HALF_WIDTH,
            cz,
            packedLight
        );
        putPusherPropellerVertex(
            vertexConsumer,
            matrix,
            normal,
            cx + forwardX * PUSHER_PROPELLER_OUTER_RADIUS - sideX * PUSHER_PROPELLER_TIP_HALF_WIDTH,
            cy + forwardY * PUSHER_PROPELLER_OUTER_RADIUS - sideY * PUSHER_PROPELLER_TIP_HALF_WIDTH,
            cz,
            packedLight
        );
        putPusherPropellerVertex(
            vertexConsumer,
            matrix,
            normal,
            cx + forwardX * PUSHER_PROPELLER_OUTER_RADIUS + sideX * PUSHER_PROPELLER_TIP_HALF_WIDTH,
            cy + forwardY * PUSHER_PROPELLER_OUTER_RADIUS + sideY * PUSHER_PROPELLER_TIP_HALF_WIDTH,
            cz,
            packedLight
        );
    }

    private static void putPusherPropellerVertex(
        VertexConsumer vertexConsumer,
        Matrix4f matrix,
        Matrix3f normal,
        double x,
        double y,
        double z,
        int packedLight
    ) {
        // Each vertex is near-black and opaque, samples the centre of the white texture and uses
        // no overlay. It takes the entity's light and faces +Z through the pose's normal matrix.
        vertexConsumer
            .m_252986_(matrix, (float)x, (float)y, (float)z)
            .m_6122_(8, 9, 11, 255)
            .m_7421_(0.5F, 0.5F)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(packedLight)
            .m_252939_(normal, 0.0F, 0.0F, 1.0F)
            .m_5752_();
    }
}
