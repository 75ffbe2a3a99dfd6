/*
 * Draws the cubed FPV drone as a GeckoLib body, an optional fiber spool module built from raw
 * coloured quads and lines, and a mounted payload entity hanging on a short cord. The main render
 * method returns early when the local player views through this drone. Otherwise it orients the
 * body in one pushed pose, pops it, and then re-orients in a second pose for the payload. The
 * payload entity is created from the synced display id, loaded with synced NBT and kept in
 * instance fields keyed only by that id, so every drone this renderer draws shares the cache.
 * Spool geometry comes from CubedFpvFiberSpoolGeometry: solid parts go through a white-texture
 * buffer and fine detail through a line buffer.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.slf4j.Logger;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CubedFpvDroneRenderer extends GeoEntityRenderer<CubedFpvDroneEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A plain white texture makes the per-vertex colour the only source of colour; every solid
     * vertex samples it at UV 0.5, 0.5.
     */
    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");

    /**
     * Payload offsets live in the space set up by applyMountedPayloadBaseTransform. The cord end
     * and grenade offsets are applied after the attachment offset, so they are relative to it.
     */
    static final Vec3 FIXED_PAYLOAD_ATTACHMENT_OFFSET = new Vec3(0.0D, 0.1D, 0.0D);
    static final Vec3 FIXED_PAYLOAD_CORD_END_OFFSET = new Vec3(0.0D, -0.1D, 0.0D);
    static final Vec3 FIXED_PAYLOAD_GRENADE_OFFSET = new Vec3(0.0D, -0.22D, 0.0D);
    /**
     * Multiplied on top of the render math's attachment scale compensation, halving the payload's
     * final size.
     */
    static final float FIXED_PAYLOAD_GRENADE_SCALE = 0.5F;
    /**
     * Colours are packed 0xRRGGBB and split into channels with shifts and masks by each draw
     * helper.
     */
    private static final int MODULE_HOUSING_COLOR = 0x141A1D;
    private static final int MODULE_HOUSING_DARK_COLOR = 0x070A0B;
    private static final int MODULE_END_COLOR = 0x252B2F;
    private static final int MODULE_FRAME_COLOR = 0x1B2024;
    private static final int MODULE_FRAME_DETAIL_COLOR = 0x343B40;
    private static final int MODULE_MOUNT_COLOR = 0x0B0E10;
    private static final int MODULE_OUTLET_COLOR = 0x050707;
    private static final int MODULE_CONNECTOR_COLOR = 0xA0502A;
    private static final int MODULE_GROOVE_COLOR = 0x3D454A;
    private static final int MODULE_BOLT_COLOR = 0x5B6268;
    private static final int MODULE_SOLID_ALPHA = 255;

    /**
     * Cache of the last created payload entity and its id; a null entity forces creation on the
     * next draw.
     */
    private String entityNameCache = "";
    private Entity entityCache = null;
    /**
     * Drone tick at which the cached payload was created; used to age the payload when the synced
     * tick value is negative.
     */
    private int attachedTick = Integer.MAX_VALUE;
    /**
     * Starts at the lowest int so the first log fires. The checks widen to long because tick minus
     * this value would overflow an int: 100 - (-2147483648) is 2147483748, which is at least 20.
     */
    private int lastPayloadDistanceLogTick = Integer.MIN_VALUE;

    public CubedFpvDroneRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new CubedFpvDroneModel());
        f_114477_ = 0.2F;
    }

    /**
     * Ignores the texture argument and builds the render type from the texture this renderer
     * reports for the entity itself.
     */
    @Override
    public RenderType getRenderType(CubedFpvDroneEntity animatable, ResourceLocation texture,
            net.minecraft.client.renderer.MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(m_5478_(animatable));
    }

    @Override
    public void m_7392_(CubedFpvDroneEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
            @NotNull MultiBufferSource buffer, int packedLight) {
        // Nothing is drawn, not even the payload, when DroneClientViewContext says the local view
        // is this drone's FPV feed.
        if (DroneClientViewContext.isLocalFpvViewOf(entity)) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        CameraType cameraType = mc.f_91066_.m_92176_();
        boolean firstPersonCamera = cameraType == CameraType.FIRST_PERSON;
        // Attachments are hidden only for first person and rear third person; the front-facing
        // third-person camera still shows them.
        boolean suppressAttachmentsForCamera = firstPersonCamera || cameraType == CameraType.THIRD_PERSON_BACK;
        boolean controllingLinkedDrone = SbwCompat.isUsingLinkedMonitorForDrone(player, entity);
        // Body pose: visual scale first, then the vertical offset in scaled units, then yaw, pitch
        // and roll, each from interpolated entity angles.
        poseStack.m_85836_();
        float droneVisualScale = CubedFpvDroneRenderMath.droneVisualScale();
        poseStack.m_85841_(droneVisualScale, droneVisualScale, droneVisualScale);
        poseStack.m_85837_(0.0D, CubedFpvDroneRenderMath.bodyTranslationY(), 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(CubedFpvDroneRenderMath.renderYawDegrees(entity.getYaw(partialTicks))));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(CubedFpvDroneRenderMath.renderBodyPitchDegrees(entity.getBodyPitch(partialTicks))));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(CubedFpvDroneRenderMath.renderRollDegrees(entity.getRoll(partialTicks))));
        // Whether the body is hidden depends on both the linked-monitor state and a first-person
        // camera, as decided by CubedFpvDroneRenderMath.
        boolean renderBody = !CubedFpvDroneRenderMath.shouldHideControlledDroneBody(controllingLinkedDrone,
                firstPersonCamera);
        if (renderBody) {
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            // The spool module is drawn inside the body pose, so it inherits the body's scale and
            // orientation and disappears whenever the body is hidden.
            if (hasFiberSpoolModule(entity)) {
                renderFiberSpoolModule(poseStack, buffer, packedLight);
            }
        }
        poseStack.m_85849_();

        // A player flying this drone through a linked monitor does not see the payload from the
        // first-person or rear camera.
        if (controllingLinkedDrone && suppressAttachmentsForCamera) {
            return;
        }

        // The payload gets a fresh pose without the body's visual scale or body offset; only the
        // attachment base offset and the same rotations apply.
        poseStack.m_85836_();
        applyMountedPayloadBaseTransform(entity, partialTicks, poseStack);
        renderAttachments(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    /**
     * All three checks must pass: a non-empty display id, ammo above zero and at least 12 display
     * values, because index 11 is read for the payload tick.
     */
    static boolean hasMountedPayload(CubedFpvDroneEntity entity) {
        var data = entity.m_20088_();
        return !data.m_135370_(DroneEntity.DISPLAY_ENTITY).isEmpty()
                && data.m_135370_(DroneEntity.AMMO) > 0
                && data.m_135370_(DroneEntity.DISPLAY_DATA).size() >= 12;
    }

    static boolean hasFiberSpoolModule(CubedFpvDroneEntity entity) {
        return DroneFiberOpticClient.hasFiberSpoolModule(entity);
    }

    static Vec3 fiberCableExitWorldPosition(CubedFpvDroneEntity entity, float partialTicks) {
        return CubedFpvFiberSpoolGeometry.cableExitWorldPosition(entity, partialTicks);
    }

    /**
     * Expects the caller to have pushed a pose. The rotation order yaw, pitch, roll matches the
     * body so the payload follows the drone's tilt.
     */
    static void applyMountedPayloadBaseTransform(CubedFpvDroneEntity entity, float partialTicks, PoseStack poseStack) {
        poseStack.m_85837_(0.0D, CubedFpvDroneRenderMath.attachmentBaseYOffset(), 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(CubedFpvDroneRenderMath.renderYawDegrees(entity.getYaw(partialTicks))));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(CubedFpvDroneRenderMath.renderBodyPitchDegrees(entity.getBodyPitch(partialTicks))));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(CubedFpvDroneRenderMath.renderRollDegrees(entity.getRoll(partialTicks))));
    }

    private void renderAttachments(CubedFpvDroneEntity entity, float entityYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Returns before the cache is touched when no payload is mounted, so the cached entity
        // survives until a different id appears.
        if (!hasMountedPayload(entity)) {
            return;
        }

        var data = entity.m_20088_();
        String attached = data.m_135370_(DroneEntity.DISPLAY_ENTITY);
        Entity renderEntity;
        // Reuses the cached entity only when the id matches and an entity exists; the synced tag
        // is not re-read on a cache hit.
        if (entityNameCache.equals(attached) && entityCache != null) {
            renderEntity = entityCache;
        } else {
            // An unknown id or a failed creation returns without caching, so the lookup repeats on
            // every frame for that id.
            renderEntity = EntityType.m_20632_(attached).map(type -> type.m_20615_(entity.m_9236_())).orElse(null);
            if (renderEntity == null) {
                return;
            }
            var nbt = data.m_135370_(DroneEntity.DISPLAY_ENTITY_TAG);
            // The synced tag is applied only at creation and only when non-empty.
            if (!nbt.m_128456_()) {
                renderEntity.m_20258_(nbt);
            }

            entityNameCache = attached;
            entityCache = renderEntity;
            // Recorded once per creation, so age-based animation counts from the frame the payload
            // was first built.
            attachedTick = entity.f_19797_;
        }

        var displayData = data.m_135370_(DroneEntity.DISPLAY_DATA);
        // Repeats the size guard from hasMountedPayload right before indices 6 to 11 are read.
        if (displayData.size() < 12) {
            return;
        }

        // A negative tick value means the payload animates by time since it was attached
        renderEntity.f_19797_ = displayData.get(11) >= 0 ? displayData.get(11).intValue() : (entity.f_19797_ - attachedTick);
        // Display values 6, 7 and 8 hold rotations; they are later added as pitch from index 6,
        // roll from index 7 and yaw from index 8.
        float[] rot = new float[] { displayData.get(6), displayData.get(7), displayData.get(8) };

        // Length of the grenade offset from the attachment point; with the fixed offset of (0,
        // -0.22, 0) it is 0.22, under the 0.75 limit, so drawing goes on.
        double distanceFromAttachmentToGrenade = FIXED_PAYLOAD_GRENADE_OFFSET.m_82553_();
        if (distanceFromAttachmentToGrenade > 0.75D) {
            // At most one warning per 20 drone ticks; it shares the last-log tick with the info
            // log below.
            if ((long) entity.f_19797_ - lastPayloadDistanceLogTick >= 20) {
                lastPayloadDistanceLogTick = entity.f_19797_;
                LOGGER.warn("[Cubed FPV] Invalid mounted payload transform: distanceFromAttachmentToGrenade={} blocks, attachment={}, grenade={}",
                        String.format("%.3f", distanceFromAttachmentToGrenade),
                        FIXED_PAYLOAD_ATTACHMENT_OFFSET,
                        FIXED_PAYLOAD_GRENADE_OFFSET);
            }
            return;
        }

        // Info log at most once per 40 drone ticks; because the tick is shared, a recent warning
        // also delays it.
        if ((long) entity.f_19797_ - lastPayloadDistanceLogTick >= 40) {
            lastPayloadDistanceLogTick = entity.f_19797_;
            LOGGER.info("[Cubed FPV] Mounted payload local transform: distanceFromAttachmentToGrenade={} blocks, cordLength={} blocks, grenadeLocalY={}, grenadeScale={}",
                    String.format("%.3f", distanceFromAttachmentToGrenade),
                    String.format("%.3f", Math.abs(FIXED_PAYLOAD_CORD_END_OFFSET.f_82480_)),
                    String.format("%.3f", FIXED_PAYLOAD_GRENADE_OFFSET.f_82480_),
                    String.format("%.2f", FIXED_PAYLOAD_GRENADE_SCALE));
        }

        // Inner push so the attachment offset, scale and rotations stay local to this payload.
        poseStack.m_85836_();
        poseStack.m_85837_(
                FIXED_PAYLOAD_ATTACHMENT_OFFSET.f_82479_,
                FIXED_PAYLOAD_ATTACHMENT_OFFSET.f_82480_,
                FIXED_PAYLOAD_ATTACHMENT_OFFSET.f_82481_);

        // The cord is drawn after the attachment offset and before the grenade offset. It runs
        // from y 0.1 down to 0.0 relative to the base, and the grenade sits at 0.1 - 0.22 = -0.12,
        // which is 0.12 below the cord end.
        renderCord(poseStack, buffer, FIXED_PAYLOAD_CORD_END_OFFSET);

        // Moves 0.22 below the attachment point, i.e. to y -0.12 relative to the payload base.
        poseStack.m_85837_(
                FIXED_PAYLOAD_GRENADE_OFFSET.f_82479_,
                FIXED_PAYLOAD_GRENADE_OFFSET.f_82480_,
                FIXED_PAYLOAD_GRENADE_OFFSET.f_82481_);
        // Compensation is applied first and the fixed 0.5 scale second; the two multiply, so order
        // does not change the result.
        float attachmentScaleCompensation = CubedFpvDroneRenderMath.attachmentScaleCompensation();
        poseStack.m_85841_(attachmentScaleCompensation, attachmentScaleCompensation, attachmentScaleCompensation);
        poseStack.m_85841_(FIXED_PAYLOAD_GRENADE_SCALE, FIXED_PAYLOAD_GRENADE_SCALE, FIXED_PAYLOAD_GRENADE_SCALE);
        // Each axis adds a configured base angle to the synced per-payload angle.
        poseStack.m_252781_(Axis.f_252436_
                .m_252977_((float) AddonConfig.fpvPayloadGrenadeRotationYaw() + rot[2]));
        poseStack.m_252781_(Axis.f_252529_
                .m_252977_((float) AddonConfig.fpvPayloadGrenadeRotationPitch() + rot[0]));
        poseStack.m_252781_(Axis.f_252403_
                .m_252977_((float) AddonConfig.fpvPayloadGrenadeRotationRoll() + rot[1]));

        // The payload entity is drawn at the local origin, which is now the grenade position,
        // using the inherited dispatcher.
        f_114476_.m_114384_(renderEntity, 0.0D, 0.0D, 0.0D, 0.0F, partialTicks, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    /**
     * Reads the current pose matrix and normal matrix once, so every solid part shares the body
     * pose. Draws the housing and two end caps as eight-sided prisms, two bolt disks, the boxed
     * mount, clamps, frame, outlet and connector, then the line details.
     */
    private static void renderFiberSpoolModule(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        VertexConsumer solid = buffer.m_6299_(RenderType.m_110473_(WHITE_TEXTURE));

        renderOctagonalModuleBodyZ(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.MAIN_HOUSING_MIN_Z, CubedFpvFiberSpoolGeometry.MAIN_HOUSING_MAX_Z,
                CubedFpvFiberSpoolGeometry.POD_CENTER_X, CubedFpvFiberSpoolGeometry.POD_CENTER_Y,
                CubedFpvFiberSpoolGeometry.MAIN_HOUSING_RADIUS_X, CubedFpvFiberSpoolGeometry.MAIN_HOUSING_RADIUS_Y,
                8, MODULE_HOUSING_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderOctagonalModuleBodyZ(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.LEFT_SPOOL_CAP_MIN_Z, CubedFpvFiberSpoolGeometry.LEFT_SPOOL_CAP_MAX_Z,
                CubedFpvFiberSpoolGeometry.POD_CENTER_X, CubedFpvFiberSpoolGeometry.POD_CENTER_Y,
                CubedFpvFiberSpoolGeometry.SPOOL_CAP_RADIUS_X, CubedFpvFiberSpoolGeometry.SPOOL_CAP_RADIUS_Y,
                8, MODULE_END_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderOctagonalModuleBodyZ(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.RIGHT_SPOOL_CAP_MIN_Z, CubedFpvFiberSpoolGeometry.RIGHT_SPOOL_CAP_MAX_Z,
                CubedFpvFiberSpoolGeometry.POD_CENTER_X, CubedFpvFiberSpoolGeometry.POD_CENTER_Y,
                CubedFpvFiberSpoolGeometry.SPOOL_CAP_RADIUS_X, CubedFpvFiberSpoolGeometry.SPOOL_CAP_RADIUS_Y,
                8, MODULE_END_COLOR, MODULE_SOLID_ALPHA, packedLight);
        // Bolt disks sit at z -0.081 and 0.081 with normals facing outward along each side,
        // centred at y -0.018 like the end-cap grooves.
        renderOctagonalDiskZ(solid, matrix, normal, -0.081D, 0.0D, -0.018D,
                0.006D, 0.005D, 8, MODULE_BOLT_COLOR, MODULE_SOLID_ALPHA, packedLight, -1.0F);
        renderOctagonalDiskZ(solid, matrix, normal, 0.081D, 0.0D, -0.018D,
                0.006D, 0.005D, 8, MODULE_BOLT_COLOR, MODULE_SOLID_ALPHA, packedLight, 1.0F);

        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.UPPER_MOUNT_MIN, CubedFpvFiberSpoolGeometry.UPPER_MOUNT_MAX,
                MODULE_MOUNT_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.LEFT_CLAMP_MIN, CubedFpvFiberSpoolGeometry.LEFT_CLAMP_MAX,
                MODULE_MOUNT_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.RIGHT_CLAMP_MIN, CubedFpvFiberSpoolGeometry.RIGHT_CLAMP_MAX,
                MODULE_MOUNT_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.LEFT_FRAME_UPRIGHT_MIN, CubedFpvFiberSpoolGeometry.LEFT_FRAME_UPRIGHT_MAX,
                MODULE_FRAME_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.RIGHT_FRAME_UPRIGHT_MIN, CubedFpvFiberSpoolGeometry.RIGHT_FRAME_UPRIGHT_MAX,
                MODULE_FRAME_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.LEFT_FRAME_BOTTOM_RAIL_MIN, CubedFpvFiberSpoolGeometry.LEFT_FRAME_BOTTOM_RAIL_MAX,
                MODULE_FRAME_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.RIGHT_FRAME_BOTTOM_RAIL_MIN, CubedFpvFiberSpoolGeometry.RIGHT_FRAME_BOTTOM_RAIL_MAX,
                MODULE_FRAME_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.BOTTOM_FRAME_REAR_CROSSBAR_MIN, CubedFpvFiberSpoolGeometry.BOTTOM_FRAME_REAR_CROSSBAR_MAX,
                MODULE_FRAME_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.BOTTOM_FRAME_FRONT_CROSSBAR_MIN, CubedFpvFiberSpoolGeometry.BOTTOM_FRAME_FRONT_CROSSBAR_MAX,
                MODULE_FRAME_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.LEFT_FRAME_SHOULDER_MIN, CubedFpvFiberSpoolGeometry.LEFT_FRAME_SHOULDER_MAX,
                MODULE_FRAME_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.RIGHT_FRAME_SHOULDER_MIN, CubedFpvFiberSpoolGeometry.RIGHT_FRAME_SHOULDER_MAX,
                MODULE_FRAME_COLOR, MODULE_SOLID_ALPHA, packedLight);
        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.OUTLET_MIN, CubedFpvFiberSpoolGeometry.OUTLET_MAX,
                MODULE_OUTLET_COLOR, MODULE_SOLID_ALPHA, packedLight);
        // The connector uses the one warm colour so it stands out against the dark frame.
        renderBox(solid, matrix, normal,
                CubedFpvFiberSpoolGeometry.CONNECTOR_MIN, CubedFpvFiberSpoolGeometry.CONNECTOR_MAX,
                MODULE_CONNECTOR_COLOR, MODULE_SOLID_ALPHA, packedLight);

        renderEnclosedModuleDetails(poseStack, buffer);
    }

    /**
     * Builds a closed elliptic prism along Z. Each segment adds one side quad plus one fan slice
     * on each end. With 8 segments the angle steps by 45 degrees: the first side runs from 0 to 45
     * degrees and its normal points at 22.5 degrees.
     */
    private static void renderOctagonalModuleBodyZ(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
            double minZ, double maxZ, double centerX, double centerY, double radiusX, double radiusY,
            int segments, int color, int alpha, int packedLight) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        Vec3 minCenter = new Vec3(centerX, centerY, minZ);
        Vec3 maxCenter = new Vec3(centerX, centerY, maxZ);

        // Each side's normal is taken at its mid-angle, so sides are flat-shaded rather than
        // smoothed across edges.
        for (int segment = 0; segment < segments; segment++) {
            double a0 = Math.PI * 2.0D * segment / segments;
            double a1 = Math.PI * 2.0D * (segment + 1) / segments;
            Vec3 v0 = cylinderPointZ(minZ, centerX, centerY, radiusX, radiusY, a0);
            Vec3 v1 = cylinderPointZ(maxZ, centerX, centerY, radiusX, radiusY, a0);
            Vec3 v2 = cylinderPointZ(maxZ, centerX, centerY, radiusX, radiusY, a1);
            Vec3 v3 = cylinderPointZ(minZ, centerX, centerY, radiusX, radiusY, a1);
            double mid = (a0 + a1) * 0.5D;

            putQuad(consumer, matrix, normal, v0, v1, v2, v3, red, green, blue, alpha, packedLight,
                    (float) Math.cos(mid), (float) Math.sin(mid), 0.0F);
            // Repeating the centre as the fourth vertex makes a degenerate quad, which draws a
            // triangle in a quad buffer; the vertex order flips between the two ends to match the
            // normals of -1 and +1.
            putQuad(consumer, matrix, normal, minCenter, v3, v0, minCenter, red, green, blue, alpha, packedLight, 0.0F, 0.0F,
                    -1.0F);
            putQuad(consumer, matrix, normal, maxCenter, v1, v2, maxCenter, red, green, blue, alpha, packedLight, 0.0F, 0.0F,
                    1.0F);
        }
    }

    /**
     * Single flat elliptic disk at one Z, built as a fan of degenerate quads around the centre;
     * the caller picks which way the normal faces.
     */
    private static void renderOctagonalDiskZ(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
            double z, double centerX, double centerY, double radiusX, double radiusY, int segments,
            int color, int alpha, int packedLight, float normalZ) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        Vec3 center = new Vec3(centerX, centerY, z);

        for (int segment = 0; segment < segments; segment++) {
            double a0 = Math.PI * 2.0D * segment / segments;
            double a1 = Math.PI * 2.0D * (segment + 1) / segments;
            Vec3 v0 = cylinderPointZ(z, centerX, centerY, radiusX, radiusY, a0);
            Vec3 v1 = cylinderPointZ(z, centerX, centerY, radiusX, radiusY, a1);
            putQuad(consumer, matrix, normal, center, v0, v1, center, red, green, blue, alpha, packedLight, 0.0F, 0.0F,
                    normalZ);
        }
    }

    /**
     * Point on an ellipse in the XY plane at the given Z; angle 0 gives (centerX + radiusX,
     * centerY), and pi/2 gives (centerX, centerY + radiusY).
     */
    private static Vec3 cylinderPointZ(double z, double centerX, double centerY, double radiusX, double radiusY, double angle) {
        return new Vec3(centerX + Math.cos(angle) * radiusX, centerY + Math.sin(angle) * radiusY, z);
    }

    /**
     * Axis-aligned box from its min and max corners. Corner names give min or max per axis, e.g.
     * x1y0z1 is max X, min Y, max Z. Each of the six faces lists its corners in an order matched
     * to its outward axis normal.
     */
    private static void renderBox(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
            Vec3 min, Vec3 max, int color, int alpha, int packedLight) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;

        Vec3 x0y0z0 = new Vec3(min.f_82479_, min.f_82480_, min.f_82481_);
        Vec3 x1y0z0 = new Vec3(max.f_82479_, min.f_82480_, min.f_82481_);
        Vec3 x1y1z0 = new Vec3(max.f_82479_, max.f_82480_, min.f_82481_);
        Vec3 x0y1z0 = new Vec3(min.f_82479_, max.f_82480_, min.f_82481_);
        Vec3 x0y0z1 = new Vec3(min.f_82479_, min.f_82480_, max.f_82481_);
        Vec3 x1y0z1 = new Vec3(max.f_82479_, min.f_82480_, max.f_82481_);
        Vec3 x1y1z1 = new Vec3(max.f_82479_, max.f_82480_, max.f_82481_);
        Vec3 x0y1z1 = new Vec3(min.f_82479_, max.f_82480_, max.f_82481_);

        putQuad(consumer, matrix, normal, x0y0z0, x1y0z0, x1y1z0, x0y1z0, red, green, blue, alpha, packedLight, 0.0F, 0.0F, -1.0F);
        putQuad(consumer, matrix, normal, x1y0z1, x0y0z1, x0y1z1, x1y1z1, red, green, blue, alpha, packedLight, 0.0F, 0.0F, 1.0F);
        putQuad(consumer, matrix, normal, x0y0z1, x0y0z0, x0y1z0, x0y1z1, red, green, blue, alpha, packedLight, -1.0F, 0.0F, 0.0F);
        putQuad(consumer, matrix, normal, x1y0z0, x1y0z1, x1y1z1, x1y1z0, red, green, blue, alpha, packedLight, 1.0F, 0.0F, 0.0F);
        putQuad(consumer, matrix, normal, x0y1z0, x1y1z0, x1y1z1, x0y1z1, red, green, blue, alpha, packedLight, 0.0F, 1.0F, 0.0F);
        putQuad(consumer, matrix, normal, x0y0z1, x1y0z1, x1y0z0, x0y0z0, red, green, blue, alpha, packedLight, 0.0F, -1.0F, 0.0F);
    }

    /**
     * Emits four vertices in the given order with one shared normal; callers set the order so the
     * face winds toward its normal.
     */
    private static void putQuad(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
            Vec3 a, Vec3 b, Vec3 c, Vec3 d, int red, int green, int blue, int alpha, int packedLight,
            float normalX, float normalY, float normalZ) {
        putSolidVertex(consumer, matrix, normal, a, red, green, blue, alpha, packedLight, normalX, normalY, normalZ);
        putSolidVertex(consumer, matrix, normal, b, red, green, blue, alpha, packedLight, normalX, normalY, normalZ);
        putSolidVertex(consumer, matrix, normal, c, red, green, blue, alpha, packedLight, normalX, normalY, normalZ);
        putSolidVertex(consumer, matrix, normal, d, red, green, blue, alpha, packedLight, normalX, normalY, normalZ);
    }

    /**
     * Position goes through the pose matrix and the normal through the normal matrix, so lighting
     * follows the drone's rotation. UV is fixed at the texture centre and the overlay is the
     * library's overlay constant.
     */
    private static void putSolidVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
            Vec3 point, int red, int green, int blue, int alpha, int packedLight,
            float normalX, float normalY, float normalZ) {
        consumer.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(0.5F, 0.5F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normal, normalX, normalY, normalZ)
                .m_5752_();
    }

    /**
     * Line details share the pose matrix with the solids but use a separate line buffer. Grooves
     * at z -0.082 and 0.082 sit just outside the bolt disks at 0.081. Two short vertical lines at
     * z -0.087 and 0.087 are drawn with partial alpha.
     */
    private static void renderEnclosedModuleDetails(PoseStack poseStack, MultiBufferSource buffer) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer lines = buffer.m_6299_(RenderType.m_110504_());

        drawEndCapGrooveZ(lines, matrix, -0.082D, -1.0F);
        drawEndCapGrooveZ(lines, matrix, 0.082D, 1.0F);

        // The cable line runs from the connector origin to the cable exit, both taken from
        // CubedFpvFiberSpoolGeometry in module-local space.
        drawCordLine(lines, matrix,
                CubedFpvFiberSpoolGeometry.CONNECTOR_CABLE_ORIGIN_LOCAL, CubedFpvFiberSpoolGeometry.CABLE_EXIT_LOCAL,
                0x2A, 0x24, 0x1C, 0xFF);

        drawCordLine(lines, matrix,
                new Vec3(-0.029D, -0.011D, -0.087D), new Vec3(-0.029D, -0.048D, -0.087D),
                0x34, 0x3B, 0x40, 0xD2);
        drawCordLine(lines, matrix,
                new Vec3(-0.029D, -0.011D, 0.087D), new Vec3(-0.029D, -0.048D, 0.087D),
                0x34, 0x3B, 0x40, 0xD2);

        drawSmallBolt(lines, matrix, -0.015D, 0.005D, -0.036D);
        drawSmallBolt(lines, matrix, -0.015D, 0.005D, 0.036D);
    }

    /**
     * Outer ring of 0.017 by 0.014 and an inner ring sized like the bolt disk, moved 0.001 further
     * out along the normal direction. At z -0.082 with direction -1 the inner ring sits at -0.083,
     * so it is drawn just outside the disk.
     */
    private static void drawEndCapGrooveZ(VertexConsumer lines, Matrix4f matrix, double z, double normalDirection) {
        drawEllipticRingZ(lines, matrix, z, 0.0D, -0.018D, 0.017D, 0.014D, 8, MODULE_GROOVE_COLOR, 0xBE);
        drawEllipticRingZ(lines, matrix, z + (0.001D * normalDirection), 0.0D, -0.018D, 0.006D, 0.005D, 8,
                MODULE_FRAME_DETAIL_COLOR, 0xDC);
    }

    /**
     * Two crossing lines, each 0.006 long, along X and Z at the bolt centre.
     */
    private static void drawSmallBolt(VertexConsumer lines, Matrix4f matrix, double x, double y, double z) {
        double size = 0.003D;
        drawCordLine(lines, matrix, new Vec3(x - size, y, z), new Vec3(x + size, y, z), 0x5B, 0x62, 0x68, 0xE6);
        drawCordLine(lines, matrix, new Vec3(x, y, z - size), new Vec3(x, y, z + size), 0x5B, 0x62, 0x68, 0xE6);
    }

    /**
     * Closed polyline with one line per segment. It starts at angle 0 and the loop ends at 2 pi,
     * which lands back on the start point, so the ring closes without a separate last line.
     */
    private static void drawEllipticRingZ(VertexConsumer consumer, Matrix4f matrix, double z,
            double centerX, double centerY, double radiusX, double radiusY, int segments, int color, int alpha) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        Vec3 previous = cylinderPointZ(z, centerX, centerY, radiusX, radiusY, 0.0D);
        for (int i = 1; i <= segments; i++) {
            double angle = Math.PI * 2.0D * i / segments;
            Vec3 next = cylinderPointZ(z, centerX, centerY, radiusX, radiusY, angle);
            drawCordLine(consumer, matrix, previous, next, red, green, blue, alpha);
            previous = next;
        }
    }

    /**
     * Draws a single line from the local origin of the current pose to the given end.
     * renderAttachments calls it after the attachment offset with an end of (0, -0.1, 0).
     */
    static void renderCord(PoseStack poseStack, MultiBufferSource buffer, Vec3 end) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer lines = buffer.m_6299_(RenderType.m_110504_());
        drawCordLine(lines, matrix, Vec3.f_82478_, end, 0x22, 0x1F, 0x19, 0xFF);
    }

    /**
     * Each call adds one two-vertex line segment. The fixed upward normal serves only as the line
     * attribute; it is not transformed by the pose.
     */
    private static void drawCordLine(VertexConsumer consumer, Matrix4f matrix, Vec3 from, Vec3 to,
            int red, int green, int blue, int alpha) {
        consumer.m_252986_(matrix, (float) from.f_82479_, (float) from.f_82480_, (float) from.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
        consumer.m_252986_(matrix, (float) to.f_82479_, (float) to.f_82480_, (float) to.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }
}
