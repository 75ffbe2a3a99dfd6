/*
 * Draws the heavy bomber drone by rendering its drone item model on a posed stack, then adding six
 * spinning two-blade propellers drawn as flat quads. Nothing is drawn while the local player is
 * viewing through this drone, and the body and propellers are skipped when the shared render math
 * says the controlled body should be hidden for the current camera and linked-monitor state. The
 * body pose comes from interpolated yaw, pitch and roll plus a fixed yaw correction. The
 * propellers are drawn inside that same pose, so they move with the hull.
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

public class HeavyBomberDroneRenderer extends EntityRenderer<HeavyBomberDroneEntity> {
	private static final ResourceLocation TEXTURE =
			new ResourceLocation("sbwdroneconfig", "textures/item/heavy_bomber_drone.png");
	private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");
	private static final float BODY_TRANSLATION_X = 0.00F;
	private static final float BODY_TRANSLATION_Y = 0.24F;
	private static final float BODY_VISUAL_SCALE = 1.00F;
	private static final float MODEL_YAW_CORRECTION_DEGREES = 180.0F;
	/**
	 * Used with the half-unit shift in renderPropellers to place the propeller coordinates;
	 * changing it moves and resizes every blade together.
	 */
	private static final float ITEM_FIXED_SCALE = 0.72F;
	/**
	 * Height of the blade plane; each blade is lifted a further 0.012 above it.
	 */
	private static final float PROPELLER_Y = 1.36F;
	/**
	 * Each blade is a trapezoid from radius 0.06 to 0.62, narrowing from half width 0.055 at the
	 * root to 0.032 at the tip.
	 */
	private static final float PROPELLER_INNER_RADIUS = 0.060F;
	private static final float PROPELLER_OUTER_RADIUS = 0.620F;
	private static final float PROPELLER_ROOT_HALF_WIDTH = 0.055F;
	private static final float PROPELLER_TIP_HALF_WIDTH = 0.032F;
	/**
	 * At 20 ticks a second this is 1280 degrees a second, about 3.6 turns.
	 */
	private static final float PROPELLER_SPIN_DEGREES_PER_TICK = 64.0F;
	/**
	 * Rotor hubs come in mirrored pairs across both X and Z. The four corner hubs sit about 1.864
	 * from the middle (sqrt(0.949² + 1.604²)), and the two side hubs sit 1.919 out.
	 */
	private static final double[][] PROPELLER_CENTERS = {
			{0.949, PROPELLER_Y, 1.604},
			{1.919, PROPELLER_Y, 0.000},
			{0.949, PROPELLER_Y, -1.604},
			{-0.949, PROPELLER_Y, -1.604},
			{-1.919, PROPELLER_Y, 0.000},
			{-0.949, PROPELLER_Y, 1.604}
	};
	/**
	 * Indexed in step with PROPELLER_CENTERS, so both arrays must keep the same length. The hubs
	 * are listed in ring order, so the alternating signs make each hub spin against both of its
	 * neighbours, including the wrap from the last hub to the first.
	 */
	private static final float[] PROPELLER_DIRECTIONS = {1.0F, -1.0F, 1.0F, -1.0F, 1.0F, -1.0F};

	public HeavyBomberDroneRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 1.2F;
	}

	@Override
	public void m_7392_(HeavyBomberDroneEntity droneEntity, float entityYaw, float partialTick,
	                    PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
		// Returning before the super call means the pilot watching through this drone sees none of
		// it, not even what the superclass adds.
		if (DroneClientViewContext.isLocalFpvViewOf(droneEntity)) {
			return;
		}

		Player player = Minecraft.m_91087_().f_91074_;
		CameraType cameraType = Minecraft.m_91087_().f_91066_.m_92176_();
		boolean firstPerson = cameraType == CameraType.FIRST_PERSON;
		boolean usingLinkedMonitor = SbwCompat.isUsingLinkedMonitorForDrone(player, droneEntity);
		// When true, only the superclass render below runs.
		boolean hideBody = CubedFpvDroneRenderMath.shouldHideControlledDroneBody(usingLinkedMonitor, firstPerson);

		if (!hideBody) {
			poseStack.m_85836_();
			applyBodyTransform(droneEntity, partialTick, poseStack);
			// The body is the drone item's model, built as a fresh stack each frame and rendered
			// with the entity's level and id.
			Minecraft.m_91087_().m_91291_().m_269128_(
					new ItemStack(AddonItems.HEAVY_BOMBER_DRONE.get()),
					ItemDisplayContext.FIXED,
					packedLight,
					OverlayTexture.f_118083_,
					poseStack,
					bufferSource,
					droneEntity.m_9236_(),
					droneEntity.m_19879_()
			);
			// Drawn while the body transform is still applied, so the blades turn and tilt with
			// the hull.
			renderPropellers(droneEntity, partialTick, poseStack, bufferSource, packedLight);
			poseStack.m_85849_();
		}

		super.m_7392_(droneEntity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(HeavyBomberDroneEntity entity) {
		return TEXTURE;
	}

	/**
	 * Order matters: after scaling and lifting, yaw is applied first, so the pitch and roll that
	 * follow act in the already-turned frame and the tilt follows the drone's heading.
	 */
	private static void applyBodyTransform(HeavyBomberDroneEntity droneEntity, float partialTick, PoseStack poseStack) {
		poseStack.m_85841_(BODY_VISUAL_SCALE, BODY_VISUAL_SCALE, BODY_VISUAL_SCALE);
		poseStack.m_85837_(BODY_TRANSLATION_X, BODY_TRANSLATION_Y, 0.00);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(renderYawDegrees(droneEntity, partialTick)));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(CubedFpvDroneRenderMath.renderBodyPitchDegrees(droneEntity.getBodyPitch(partialTick))));
		poseStack.m_252781_(Axis.f_252403_.m_252977_(CubedFpvDroneRenderMath.renderRollDegrees(droneEntity.getRoll(partialTick))));
		poseStack.m_85837_(0.00, 0.00, 0.00);
	}

	private static float renderYawDegrees(HeavyBomberDroneEntity droneEntity, float partialTick) {
		// Example: if the shared math gives 30 degrees, the model is turned 210 degrees.
		return CubedFpvDroneRenderMath.renderYawDegrees(droneEntity.getYaw(partialTick)) + MODEL_YAW_CORRECTION_DEGREES;
	}

	private static void renderPropellers(HeavyBomberDroneEntity droneEntity, float partialTick, PoseStack poseStack,
	                                     MultiBufferSource bufferSource, int packedLight) {
		poseStack.m_85836_();
		poseStack.m_85841_(ITEM_FIXED_SCALE, ITEM_FIXED_SCALE, ITEM_FIXED_SCALE);
		poseStack.m_85837_(-0.5, -0.5, -0.5);
		Matrix4f matrix = poseStack.m_85850_().m_252922_();
		Matrix3f normal = poseStack.m_85850_().m_252943_();
		// All blades share one white-textured buffer; each vertex carries its own colour and a
		// fixed mid-texture UV, so the colour comes from the vertices.
		VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(WHITE_TEXTURE));
		// Example: at tick 10 with partial tick 0.5, the base angle is 10.5 * 64 = 672 degrees.
		// The value keeps growing, and cos and sin take it as it is.
		float baseAngle = (droneEntity.f_19797_ + partialTick) * PROPELLER_SPIN_DEGREES_PER_TICK;

		for (int i = 0; i < PROPELLER_CENTERS.length; i++) {
			double[] center = PROPELLER_CENTERS[i];
			// A direction of -1 mirrors the angle, so that hub turns the other way at the same
			// speed.
			float angle = baseAngle * PROPELLER_DIRECTIONS[i];
			renderPropellerPair(consumer, matrix, normal, center, angle, packedLight);
		}

		poseStack.m_85849_();
	}

	private static void renderPropellerPair(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
	                                        double[] center, float angleDegrees, int packedLight) {
		renderPropellerBlade(consumer, matrix, normal, center, angleDegrees, packedLight);
		// The second blade points 180 degrees from the first, giving a straight two-blade rotor.
		renderPropellerBlade(consumer, matrix, normal, center, angleDegrees + 180.0F, packedLight);
	}

	private static void renderPropellerBlade(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
	                                         double[] center, float angleDegrees, int packedLight) {
		double angle = Math.toRadians(angleDegrees);
		double dirX = Math.cos(angle);
		// dir is the unit vector along the blade in the XZ plane; side is dir turned 90 degrees
		// and gives the blade its width. Example: at angle 0, dir is (1,0) and side is (0,1), so
		// the root corners sit at x = centre + 0.06, z = centre ± 0.055.
		double dirZ = Math.sin(angle);
		double sideX = -dirZ;
		double sideZ = dirX;
		double centerX = center[0];
		double y = center[1] + 0.012;
		double centerZ = center[2];

		Vec3 rootLeft = new Vec3(
				centerX + dirX * PROPELLER_INNER_RADIUS + sideX * PROPELLER_ROOT_HALF_WIDTH,
				y,
				centerZ + dirZ * PROPELLER_INNER_RADIUS + sideZ * PROPELLER_ROOT_HALF_WIDTH
		);
		Vec3 rootRight = new Vec3(
				centerX + dirX * PROPELLER_INNER_RADIUS - sideX * PROPELLER_ROOT_HALF_WIDTH,
				y,
				centerZ + dirZ * PROPELLER_INNER_RADIUS - sideZ * PROPELLER_ROOT_HALF_WIDTH
		);
		Vec3 tipRight = new Vec3(
				centerX + dirX * PROPELLER_OUTER_RADIUS - sideX * PROPELLER_TIP_HALF_WIDTH,
				y,
				centerZ + dirZ * PROPELLER_OUTER_RADIUS - sideZ * PROPELLER_TIP_HALF_WIDTH
		);
		Vec3 tipLeft = new Vec3(
				centerX + dirX * PROPELLER_OUTER_RADIUS + sideX * PROPELLER_TIP_HALF_WIDTH,
				y,
				centerZ + dirZ * PROPELLER_OUTER_RADIUS + sideZ * PROPELLER_TIP_HALF_WIDTH
		);

		// The corners are emitted in perimeter order (root left, root right, tip right, tip left)
		// so the four vertices form one quad; alpha 245 makes the blades nearly opaque.
		putPropellerVertex(consumer, matrix, normal, rootLeft, 245, packedLight);
		putPropellerVertex(consumer, matrix, normal, rootRight, 245, packedLight);
		putPropellerVertex(consumer, matrix, normal, tipRight, 245, packedLight);
		putPropellerVertex(consumer, matrix, normal, tipLeft, 245, packedLight);
	}

	private static void putPropellerVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
	                                       Vec3 point, int alpha, int packedLight) {
		// Every vertex gets the same dark colour, the centre UV and an upward normal, so each
		// blade is lit as a flat surface facing up.
		consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
				.m_6122_(10, 12, 12, alpha)
				.m_7421_(0.5F, 0.5F)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(packedLight)
				.m_252939_(normal, 0.0F, 1.0F, 0.0F)
				.m_5752_();
	}
}
