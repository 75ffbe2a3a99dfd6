/*
 * Draws the Geranium 2 drone by rendering its item model, posed by interpolated yaw, body pitch
 * and roll. A two-blade tail propeller made of flat quads spins with the entity's age. Nothing is
 * drawn for the local FPV view of this drone. Body and propeller are also skipped when
 * shouldHideControlledDroneBody returns true for the current linked-monitor and first-person
 * state, though the base renderer still runs. The propeller is drawn inside the body's pose, so it
 * follows every rotation.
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class Geranium2Renderer
        extends EntityRenderer<Geranium2Entity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("sbwdroneconfig", "textures/item/geranium_2.png");
    /**
     * The plain white texture lets the vertex colour alone set the propeller's colour.
     */
    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");
    /**
     * These offsets apply after the 1.15 scale, so the 0.76 lift becomes about 0.874 blocks and
     * the -0.25 shift about -0.2875 along the rotated body axis.
     */
    private static final float BODY_TRANSLATION_Y = 0.76f;
    private static final float BODY_TRANSLATION_Z = -0.25f;
    private static final float BODY_VISUAL_SCALE = 1.15f;
    private static final float MODEL_YAW_CORRECTION_DEGREES = 0.0f;
    private static final float ITEM_FIXED_SCALE = 1.1f;
    /**
     * Hub position in item-model space, after the 1.1 scale and the -0.5 shift; both blades lie
     * flat in the plane z = 2.015.
     */
    private static final double[] TAIL_PROPELLER_CENTER = new double[]{0.0, 0.035, 2.015};
    private static final float TAIL_PROPELLER_INNER_RADIUS = 0.045f;
    private static final float TAIL_PROPELLER_OUTER_RADIUS = 0.34f;
    private static final float TAIL_PROPELLER_ROOT_HALF_WIDTH = 0.028f;
    private static final float TAIL_PROPELLER_TIP_HALF_WIDTH = 0.018f;
    /**
     * Spin speed per game tick; with two blades 180 degrees apart, the pattern repeats every half
     * turn.
     */
    private static final float TAIL_PROPELLER_SPIN_DEGREES_PER_TICK = 82.0f;

    public Geranium2Renderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.9f;
    }

    @Override
    public void m_7392_(Geranium2Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        if (DroneClientViewContext.isLocalFpvViewOf(entity)) {
            return;
        }
        Player player = Minecraft.m_91087_().f_91074_;
        CameraType cameraType = Minecraft.m_91087_().f_91066_.m_92176_();
        boolean firstPersonCamera = cameraType == CameraType.FIRST_PERSON;
        boolean controllingLinkedDrone = SbwCompat.isUsingLinkedMonitorForDrone(player, entity);
        boolean renderBody = !CubedFpvDroneRenderMath.shouldHideControlledDroneBody(controllingLinkedDrone, firstPersonCamera);
        if (renderBody) {
            // Every transform below stays inside this push and pop, so it does not leak into the
            // base renderer call.
            poseStack.m_85836_();
            poseStack.m_85841_(BODY_VISUAL_SCALE, BODY_VISUAL_SCALE, BODY_VISUAL_SCALE);
            poseStack.m_85837_(0.0, BODY_TRANSLATION_Y, 0.0);
            // Rotations do not commute, so the order yaw, then pitch, then roll fixes how the body
            // turns. Changing it would tilt the model about the wrong axes.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(Geranium2Renderer.renderYawDegrees(entity, partialTicks)));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(CubedFpvDroneRenderMath.renderBodyPitchDegrees(entity.getBodyPitch(partialTicks))));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(CubedFpvDroneRenderMath.renderRollDegrees(entity.getRoll(partialTicks))));
            // This shift comes after the rotations, so it moves the model along its own rotated
            // forward axis rather than along world Z.
            poseStack.m_85837_(0.0, 0.0, BODY_TRANSLATION_Z);
            // The item is drawn with the fixed display transform and no damage overlay, using the
            // entity id as its seed.
            Minecraft.m_91087_().m_91291_().m_269128_(new ItemStack(AddonItems.GERANIUM_2.get()), ItemDisplayContext.FIXED, packedLight, OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());
            // Drawing the propeller before the pop keeps it aligned with the body's scale and
            // rotations.
            Geranium2Renderer.renderTailPropeller(entity, partialTicks, poseStack, buffer, packedLight);
            poseStack.m_85849_();
        }
        // The base renderer is called even when the body is hidden.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(Geranium2Entity entity) {
        return TEXTURE;
    }

    private static float renderYawDegrees(Geranium2Entity entity, float partialTicks) {
        // The correction is zero, so the result equals the shared yaw conversion.
        return CubedFpvDroneRenderMath.renderYawDegrees(entity.getYaw(partialTicks)) + MODEL_YAW_CORRECTION_DEGREES;
    }

    private static void renderTailPropeller(Geranium2Entity entity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Match the fixed item display transform so the propeller lines up with the item model.
        poseStack.m_85841_(ITEM_FIXED_SCALE, ITEM_FIXED_SCALE, ITEM_FIXED_SCALE);
        poseStack.m_85837_(-0.5, -0.5, -0.5);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(WHITE_TEXTURE));
        // Example: at tick 10 with partial 0.5 the angle is 10.5 × 82 = 861 degrees, the same as
        // 141; the second blade sits at 1041, which is 321. Sine and cosine absorb the wrap.
        float baseAngle = (entity.f_19797_ + partialTicks) * TAIL_PROPELLER_SPIN_DEGREES_PER_TICK;
        Geranium2Renderer.renderTailPropellerBlade(consumer, matrix, normal, TAIL_PROPELLER_CENTER, baseAngle, packedLight);
        Geranium2Renderer.renderTailPropellerBlade(consumer, matrix, normal, TAIL_PROPELLER_CENTER, baseAngle + 180.0f, packedLight);
        poseStack.m_85849_();
    }

    /**
     * The blade's direction is (cos, sin) in the XY plane, and (-sin, cos) is the side vector at
     * right angles to it. The quad tapers from a 0.028 half-width at radius 0.045 to 0.018 at
     * radius 0.34. At 0 degrees it runs from y 0.063 and 0.007 at x 0.045 out to y 0.053 and 0.017
     * at x 0.34.
     */
    private static void renderTailPropellerBlade(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, double[] center, float angleDegrees, int packedLight) {
        double angle = Math.toRadians(angleDegrees);
        double dirX = Math.cos(angle);
        double dirY = Math.sin(angle);
        double sideX = -dirY;
        double sideY = dirX;
        double x = center[0];
        double y = center[1];
        double z = center[2];
        Vec3 rootLeft = new Vec3(x + dirX * TAIL_PROPELLER_INNER_RADIUS + sideX * TAIL_PROPELLER_ROOT_HALF_WIDTH, y + dirY * TAIL_PROPELLER_INNER_RADIUS + sideY * TAIL_PROPELLER_ROOT_HALF_WIDTH, z);
        Vec3 rootRight = new Vec3(x + dirX * TAIL_PROPELLER_INNER_RADIUS - sideX * TAIL_PROPELLER_ROOT_HALF_WIDTH, y + dirY * TAIL_PROPELLER_INNER_RADIUS - sideY * TAIL_PROPELLER_ROOT_HALF_WIDTH, z);
        Vec3 tipRight = new Vec3(x + dirX * TAIL_PROPELLER_OUTER_RADIUS - sideX * TAIL_PROPELLER_TIP_HALF_WIDTH, y + dirY * TAIL_PROPELLER_OUTER_RADIUS - sideY * TAIL_PROPELLER_TIP_HALF_WIDTH, z);
        Vec3 tipLeft = new Vec3(x + dirX * TAIL_PROPELLER_OUTER_RADIUS + sideX * TAIL_PROPELLER_TIP_HALF_WIDTH, y + dirY * TAIL_PROPELLER_OUTER_RADIUS + sideY * TAIL_PROPELLER_TIP_HALF_WIDTH, z);
        // The vertices go round the quad's edges in a loop (root left, root right, tip right, tip
        // left), so the shape does not cross itself.
        Geranium2Renderer.putTailPropellerVertex(consumer, matrix, normal, rootLeft, packedLight);
        Geranium2Renderer.putTailPropellerVertex(consumer, matrix, normal, rootRight, packedLight);
        Geranium2Renderer.putTailPropellerVertex(consumer, matrix, normal, tipRight, packedLight);
        Geranium2Renderer.putTailPropellerVertex(consumer, matrix, normal, tipLeft, packedLight);
    }

    private static void putTailPropellerVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, Vec3 point, int packedLight) {
        // Writes position through the pose matrix, then a near-black colour with alpha 230, the
        // centre texel of the white texture, no overlay, the packed light and a +Z normal through
        // the normal matrix, then ends the vertex.
        consumer.m_252986_(matrix, (float)point.f_82479_, (float)point.f_82480_, (float)point.f_82481_).m_6122_(10, 12, 12, 230).m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0.0f, 0.0f, 1.0f).m_5752_();
    }
}
