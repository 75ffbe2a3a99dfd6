/*
 * Client-side rendering of a textured net box around superbwarfare vehicles. init hooks client
 * setup on the mod bus, which then registers the class on the Forge bus so onRenderLevelStage runs
 * each frame. A vehicle gets a net when SbwCompat reports the upgrade, or when ACTIVE_VEHICLE_NETS
 * holds an unexpired entry for its id. That map is filled by handleVehicleNetState from server
 * messages and pruned at the start of each drawn frame. Each box comes from
 * VehicleAntiDroneNetGeometry, is split into texture-sized tiles, moved into world space by the
 * entity's basis and drawn double-sided.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class VehicleAntiDroneNetClient {
    private static final ResourceLocation TEXTURE = new ResourceLocation("sbwdroneconfig", "textures/block/anti_drone_net.png");
    /**
     * Full white vertex color, so the texture shows in its own colors and only alpha varies.
     */
    private static final int RED = 255;
    private static final int GREEN = 255;
    private static final int BLUE = 255;
    /**
     * Example: an active message received at game time 1000 stores 1040. The net shows through
     * tick 1040, and the entry is pruned at 1041 unless another active message refreshes it.
     */
    private static final int ACTIVE_STATE_TTL_TICKS = 40;
    /**
     * Maps entity network id to expiry game time. It is cleared whenever no level is loaded, so
     * ids from an earlier level never carry over.
     */
    private static final Map<Integer, Long> ACTIVE_VEHICLE_NETS = new HashMap<>();

    private VehicleAntiDroneNetClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(VehicleAntiDroneNetClient::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(VehicleAntiDroneNetClient.class);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Drawing happens after translucent blocks. With the config switch off the frame is
        // skipped without touching the map.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || !AddonConfig.vehicleAntiDroneNetEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            ACTIVE_VEHICLE_NETS.clear();
            return;
        }

        long gameTime = level.m_46467_();
        // Pruning first limits the map to live, unexpired entries before the loop looks them up.
        pruneVehicleNetState(level, gameTime);
        RenderType renderType = RenderType.m_110473_(TEXTURE);
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer quads = buffers.m_6299_(renderType);
        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = event.getCamera().m_90583_();
        // Opacity maps to alpha with a floor of 128: 0.8 gives 204, while 0.3 gives 77 and is
        // raised to 128.
        int alpha = Mth.m_14045_((int) Math.round(AddonConfig.vehicleAntiDroneNetOpacity() * 255.0D), 128, 255);

        poseStack.m_85836_();
        // Shifting by the negative camera position lets vertices be given in world coordinates, as
        // basis.toWorld returns them.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        RenderSystem.enableBlend();
        // Culling is off while the boxes are drawn and is turned back on after the loop, before
        // the pose is popped.
        RenderSystem.disableCull();

        for (Entity entity : level.m_104735_()) {
            if (!shouldRenderVehicleNet(level, entity, gameTime)) {
                continue;
            }

            VehicleAntiDroneNetGeometry.NetBox box = VehicleAntiDroneNetGeometry.createBox(
                    entity,
                    AddonConfig.vehicleAntiDroneNetHorizontalPadding(),
                    AddonConfig.vehicleAntiDroneNetTopPadding()
            );
            VehicleAntiDroneNetGeometry.Basis basis = VehicleAntiDroneNetGeometry.basis(entity, event.getPartialTick());
            int packedLight = minecraft.m_91290_().m_114394_(entity, event.getPartialTick());
            renderNetBox(poseStack, quads, basis, box, alpha, packedLight);
        }

        RenderSystem.enableCull();
        poseStack.m_85849_();
        // All boxes share one buffer for renderType, which is finished once after the loop.
        buffers.m_109912_(renderType);
    }

    public static void handleVehicleNetState(VehicleAntiDroneNetStateMessage message) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            ACTIVE_VEHICLE_NETS.clear();
            return;
        }

        // An inactive message drops the entry at once, though a vehicle with the upgrade still
        // renders through shouldRenderVehicleNet.
        if (message.active()) {
            ACTIVE_VEHICLE_NETS.put(message.entityId(), level.m_46467_() + ACTIVE_STATE_TTL_TICKS);
        } else {
            ACTIVE_VEHICLE_NETS.remove(message.entityId());
        }
    }

    private static boolean shouldRenderVehicleNet(ClientLevel level, Entity entity, long gameTime) {
        if (!SbwCompat.isSbwVehicle(entity)) {
            return false;
        }

        Long expiresAt = ACTIVE_VEHICLE_NETS.get(entity.m_19879_());
        // Using >= keeps the net visible on its expiry tick itself.
        if (expiresAt != null && expiresAt >= gameTime) {
            return true;
        }

        return SbwCompat.hasVehicleAntiDroneNetUpgrade(entity);
    }

    private static void pruneVehicleNetState(ClientLevel level, long gameTime) {
        Iterator<Map.Entry<Integer, Long>> iterator = ACTIVE_VEHICLE_NETS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Long> entry = iterator.next();
            // Entries also go when m_6815_ finds no entity for the id. Removal goes through the
            // iterator because the map is changed while being walked.
            if (entry.getValue() < gameTime || level.m_6815_(entry.getKey()) == null) {
                iterator.remove();
            }
        }
    }

    private static void renderNetBox(
            PoseStack poseStack,
            VertexConsumer quads,
            VehicleAntiDroneNetGeometry.Basis basis,
            VehicleAntiDroneNetGeometry.NetBox box,
            int alpha,
            int packedLight
    ) {
        double x0 = box.minX();
        double x1 = box.maxX();
        double y0 = box.minY();
        double y1 = box.maxY();
        double z0 = box.minZ();
        double z1 = box.maxZ();

        // Five faces are drawn: the top at y1 and four sides, with no face at y0. The two extents
        // passed with each face set its tile counts along a→b and along a→d.
        renderTiledQuad(poseStack, quads, basis, x0, y1, z0, x1, y1, z0, x1, y1, z1, x0, y1, z1, box.width(), box.length(), alpha, packedLight);
        renderTiledQuad(poseStack, quads, basis, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, box.height(), box.width(), alpha, packedLight);
        renderTiledQuad(poseStack, quads, basis, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, box.height(), box.width(), alpha, packedLight);
        renderTiledQuad(poseStack, quads, basis, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, box.height(), box.length(), alpha, packedLight);
        renderTiledQuad(poseStack, quads, basis, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, box.height(), box.length(), alpha, packedLight);
    }

    private static void renderTiledQuad(
            PoseStack poseStack,
            VertexConsumer quads,
            VehicleAntiDroneNetGeometry.Basis basis,
            double ax, double ay, double az,
            double bx, double by, double bz,
            double cx, double cy, double cz,
            double dx, double dy, double dz,
            double uLength,
            double vLength,
            int alpha,
            int packedLight
    ) {
        Vec3 a = new Vec3(ax, ay, az);
        Vec3 b = new Vec3(bx, by, bz);
        Vec3 c = new Vec3(cx, cy, cz);
        Vec3 d = new Vec3(dx, dy, dz);

        // Segment counts round up with a minimum of one, so a side 2.5 tiles long gets 3 segments
        // and a zero-length side still gets 1.
        int uSegments = Math.max(1, (int) Math.ceil(uLength / VehicleAntiDroneNetGeometry.TILE_SIZE));
        int vSegments = Math.max(1, (int) Math.ceil(vLength / VehicleAntiDroneNetGeometry.TILE_SIZE));
        for (int u = 0; u < uSegments; u++) {
            double u0 = (double) u / uSegments;
            double u1 = (double) (u + 1) / uSegments;
            for (int v = 0; v < vSegments; v++) {
                double v0 = (double) v / vSegments;
                double v1 = (double) (v + 1) / vSegments;
                // bilerp runs u from a toward b and v from the a–b edge toward the d–c edge, so
                // p00 to p01 walk the sub-quad in the same order as a, b, c, d.
                Vec3 p00 = bilerp(a, b, c, d, u0, v0);
                Vec3 p10 = bilerp(a, b, c, d, u1, v0);
                Vec3 p11 = bilerp(a, b, c, d, u1, v1);
                Vec3 p01 = bilerp(a, b, c, d, u0, v1);
                // Each segment gets texture coordinates up to its size in tiles, capped at 1, so
                // the texture repeats per tile instead of stretching. For example, 2.5 tiles over
                // 3 segments gives maxU of about 0.83.
                float maxU = (float) Math.min(1.0D, uLength / uSegments / VehicleAntiDroneNetGeometry.TILE_SIZE);
                float maxV = (float) Math.min(1.0D, vLength / vSegments / VehicleAntiDroneNetGeometry.TILE_SIZE);
                renderQuad(poseStack, quads, basis, p00, p10, p11, p01, maxU, maxV, alpha, packedLight);
            }
        }
    }

    private static void renderQuad(
            PoseStack poseStack,
            VertexConsumer quads,
            VehicleAntiDroneNetGeometry.Basis basis,
            Vec3 localA,
            Vec3 localB,
            Vec3 localC,
            Vec3 localD,
            float uMax,
            float vMax,
            int alpha,
            int packedLight
    ) {
        Vec3 a = basis.toWorld(localA.f_82479_, localA.f_82480_, localA.f_82481_);
        Vec3 b = basis.toWorld(localB.f_82479_, localB.f_82480_, localB.f_82481_);
        Vec3 c = basis.toWorld(localC.f_82479_, localC.f_82480_, localC.f_82481_);
        Vec3 d = basis.toWorld(localD.f_82479_, localD.f_82480_, localD.f_82481_);
        // The normal is built from the two edges leaving a. A squared length under 1e-6 marks a
        // degenerate face, which falls back to basis.up() instead of being normalized.
        Vec3 faceNormal = b.m_82546_(a).m_82537_(d.m_82546_(a));
        if (faceNormal.m_82556_() < 0.000001D) {
            faceNormal = basis.up();
        } else {
            faceNormal = faceNormal.m_82541_();
        }

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // First pass, in a, b, c, d order with the face normal.
        putVertex(quads, matrix, normal, a, 0.0F, 0.0F, alpha, packedLight, faceNormal);
        putVertex(quads, matrix, normal, b, uMax, 0.0F, alpha, packedLight, faceNormal);
        putVertex(quads, matrix, normal, c, uMax, vMax, alpha, packedLight, faceNormal);
        putVertex(quads, matrix, normal, d, 0.0F, vMax, alpha, packedLight, faceNormal);

        // The second pass repeats the quad in reverse winding with the negated normal, so each
        // side carries a normal pointing out of it.
        Vec3 reverseNormal = faceNormal.m_82490_(-1.0D);
        putVertex(quads, matrix, normal, d, 0.0F, vMax, alpha, packedLight, reverseNormal);
        putVertex(quads, matrix, normal, c, uMax, vMax, alpha, packedLight, reverseNormal);
        putVertex(quads, matrix, normal, b, uMax, 0.0F, alpha, packedLight, reverseNormal);
        putVertex(quads, matrix, normal, a, 0.0F, 0.0F, alpha, packedLight, reverseNormal);
    }

    private static Vec3 bilerp(Vec3 a, Vec3 b, Vec3 c, Vec3 d, double u, double v) {
        Vec3 top = lerp(a, b, u);
        // bottom runs from d to c, matching top's run from a to b, so equal u lines up across both
        // edges.
        Vec3 bottom = lerp(d, c, u);
        return lerp(top, bottom, v);
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, double progress) {
        return new Vec3(
                Mth.m_14139_(progress, a.f_82479_, b.f_82479_),
                Mth.m_14139_(progress, a.f_82480_, b.f_82480_),
                Mth.m_14139_(progress, a.f_82481_, b.f_82481_)
        );
    }

    private static void putVertex(
            VertexConsumer quads,
            Matrix4f matrix,
            Matrix3f normal,
            Vec3 point,
            float u,
            float v,
            int alpha,
            int packedLight,
            Vec3 faceNormal
    ) {
        // Each vertex gets the white color with the shared alpha, its texture coordinates, no
        // overlay, the entity's packed light, and the normal passed through the pose's normal
        // matrix.
        quads.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_6122_(RED, GREEN, BLUE, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normal, (float) faceNormal.f_82479_, (float) faceNormal.f_82480_, (float) faceNormal.f_82481_)
                .m_5752_();
    }
}
