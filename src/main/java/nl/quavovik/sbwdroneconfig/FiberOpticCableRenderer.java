/*
 * Draws the fiber-optic cable of each active fiber-linked Cubed FPV drone as a flat two-colour
 * ribbon, once per frame after translucent blocks. Registration happens in two stages: init adds a
 * mod-bus listener, and only client setup registers the class on the Forge bus, so
 * onRenderLevelStage runs only after setup. Each frame it reads client fiber states from
 * DroneFiberOpticClient and builds a route from stored points or the anchor. It trims points at
 * the drone end, culls by distance and picks a sample budget. FiberOpticCableRenderMath then turns
 * the route into a curve, which is emitted as quads segment by segment. renderStaticCable runs the
 * same sanitising, culling, sampling and ribbon steps on a fixed ordered point list whose last
 * point is the end.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Matrix4f;

public final class FiberOpticCableRenderer {
    /**
     * Points closer to the camera than this are pushed out to this distance by clampNearCamera. It
     * is also the distance where width and alpha reach their smallest scale.
     */
    private static final double NEAR_CAMERA_MIN_DISTANCE = 0.25D;
    /**
     * Segments whose midpoint is at least this far from the camera use full width and alpha.
     * Between 0.25 and 0.75 both are scaled down.
     */
    private static final double NEAR_CAMERA_FADE_END = 0.75D;
    /**
     * Packed RGB defaults for the main and edge colours, split into channels by fromPacked. They
     * are used when the configured colour name matches none of the named cases.
     */
    private static final int MAIN_CHARCOAL = 0x1B1D20;
    private static final int EDGE_CHARCOAL = 0x454A4F;
    /**
     * Minimum gap, in game-time ticks, between log lines from maybeLogDebug.
     */
    private static final long DEBUG_INTERVAL_TICKS = 20L;
    /**
     * Game time of the last debug log. Long.MIN_VALUE marks that nothing has been logged yet, so
     * the first eligible call always logs. This is static state shared by every cable drawn.
     */
    private static long lastDebugTick = Long.MIN_VALUE;

    private FiberOpticCableRenderer() {
    }

    /**
     * Takes the mod event bus. Forge-bus registration waits until client setup fires.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(FiberOpticCableRenderer::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Registering the class rather than an instance subscribes its static @SubscribeEvent
        // methods, here onRenderLevelStage.
        MinecraftForge.EVENT_BUS.register(FiberOpticCableRenderer.class);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires at several stages per frame. Filtering to one stage means the cable pass
        // runs once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Without a client level nothing is drawn, and the debug state is not updated, unlike the
        // empty-state case below.
        if (level == null) {
            return;
        }

        Collection<DroneFiberOpticClient.FiberHudState> states = DroneFiberOpticClient.renderStates();
        if (states.isEmpty()) {
            DroneFiberOpticClient.updateRenderDebugState(true, false, "No client fiber state found.");
            return;
        }

        Vec3 cameraPos = event.getCamera().m_90583_();
        double maxRenderDistance = AddonConfig.fiberCableMaxRenderDistance();
        int maxVisibleCables = AddonConfig.maxVisibleFiberCables();
        CableRenderStyle style = resolveCableRenderStyle();
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Translating by the negated camera position lets every cable point stay in world
        // coordinates. This push is matched by the pop after the loop, and no path returns between
        // them.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        // All cables share one buffer of this render type and are flushed together after the loop.
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110475_());
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        int renderedCables = 0;
        Set<UUID> renderedDroneIds = new HashSet<>();
        for (DroneFiberOpticClient.FiberHudState state : states) {
            // The cap counts only cables actually drawn, not states that were skipped.
            if (renderedCables >= maxVisibleCables) {
                break;
            }

            // Only fiber-optic states with an active session get a cable. Null entries in the
            // collection are tolerated.
            if (state == null
                    || state.linkMode() != DroneLinkMode.FIBER_OPTIC
                    || !state.fiberSessionActive()) {
                continue;
            }

            Entity entity = DroneFiberOpticClient.findDroneEntity(level, state);
            // The entity must be a live Cubed FPV drone. The set add fails for a UUID already
            // drawn, so two states that resolve to the same drone draw a single cable.
            if (!(entity instanceof CubedFpvDroneEntity drone)
                    || !drone.m_6084_()
                    || !renderedDroneIds.add(drone.m_20148_())) {
                continue;
            }

            float partialTicks = event.getPartialTick();
            // The spool end follows the drone for this frame's partial tick, making it the moving
            // end of the cable while route points stay fixed.
            Vec3 dynamicSpoolPoint = FiberOpticCableRenderMath.toCubedFpvSpoolAttachment(drone, partialTicks);
            List<Vec3> routePoints = resolveRoutePoints(state, drone, dynamicSpoolPoint);
            // A cable is culled when no segment, counting the last route point to the spool, has
            // its start, end or midpoint within range.
            if (!isRouteInRenderRange(cameraPos, routePoints, dynamicSpoolPoint, maxRenderDistance)) {
                continue;
            }

            int sampleCount = computeSampleBudget(cameraPos, routePoints, dynamicSpoolPoint);
            Vec3[] cablePoints = FiberOpticCableRenderMath.buildRouteCurvePoints(
                    routePoints,
                    dynamicSpoolPoint,
                    sampleCount,
                    AddonConfig.fiberRouteCornerSmoothing()
            );
            renderCableRibbon(buffer, pose, level, cameraPos, cablePoints, style, maxRenderDistance);
            renderedCables++;
            // Logging runs only after a cable is drawn, and at most once per interval across all
            // cables.
            maybeLogDebug(level, state, drone, cameraPos, routePoints, dynamicSpoolPoint, sampleCount);
        }

        poseStack.m_85849_();
        buffers.m_109912_(RenderType.m_110475_());
        // Rendered is true only when at least one cable was drawn. The message is null in that
        // case.
        DroneFiberOpticClient.updateRenderDebugState(
                true,
                renderedCables > 0,
                renderedCables > 0 ? null : "No visible Cubed FPV fiber cable."
        );
    }

    /**
     * Stored route points are preferred and trimmed at the drone end. With none stored, a single
     * point built from the state's anchor coordinates is used, so the cable becomes one span from
     * anchor to spool. The trimmed list can still be empty if every stored point is non-finite.
     */
    private static List<Vec3> resolveRoutePoints(
            DroneFiberOpticClient.FiberHudState state,
            CubedFpvDroneEntity drone,
            Vec3 dynamicSpoolPoint
    ) {
        List<Vec3> routePoints = DroneFiberOpticClient.routePointsFor(state);
        if (!routePoints.isEmpty()) {
            return trimDroneEndRoutePoints(routePoints, drone, dynamicSpoolPoint);
        }
        return List.of(FiberOpticCableRenderMath.toRenderAnchor(new Vec3(
                state.anchorX(),
                state.anchorY(),
                state.anchorZ()
        )));
    }

    private static List<Vec3> trimDroneEndRoutePoints(
            List<Vec3> routePoints,
            CubedFpvDroneEntity drone,
            Vec3 dynamicSpoolPoint
    ) {
        if (routePoints == null || routePoints.isEmpty()) {
            return List.of();
        }

        List<Vec3> sanitized = new java.util.ArrayList<>(routePoints.size());
        for (Vec3 point : routePoints) {
            if (!FiberOpticCableRenderMath.isFinite(point)) {
                continue;
            }
            // Non-finite points are skipped. A point is also dropped when the 0.02 tolerance check
            // matches it to the last kept point, so only consecutive near-duplicates collapse and
            // non-adjacent repeats remain.
            if (sanitized.isEmpty() || !sanitized.get(sanitized.size() - 1).m_82509_(point, 0.02D)) {
                sanitized.add(point);
            }
        }

        // Nothing is trimmed when at most one point remains, there is no drone, or the spool point
        // is non-finite.
        if (sanitized.size() <= 1 || drone == null || !FiberOpticCableRenderMath.isFinite(dynamicSpoolPoint)) {
            return sanitized;
        }

        // Drop trailing route points that sit at the spool connector or inside the drone itself.
        double droneEndClearance = Math.max(0.35D, Math.max(drone.m_20205_(), drone.m_20206_()) * 0.6D);
        // Clearance is 0.6 times the larger of the drone's two size values, but at least 0.35. For
        // example, sizes 0.5 and 0.3 give 0.3, which is raised to 0.35 and squared to 0.1225 for
        // the comparison.
        double droneEndClearanceSqr = droneEndClearance * droneEndClearance;
        // The loop stops at one point, so the first route point always survives even when it lies
        // at the drone.
        while (sanitized.size() > 1) {
            Vec3 last = sanitized.get(sanitized.size() - 1);
            boolean staleNearConnector = last.m_82557_(dynamicSpoolPoint) <= droneEndClearanceSqr;
            boolean staleInsideDrone = drone.m_20191_().m_82400_(0.18D).m_82390_(last);
            if (!staleNearConnector && !staleInsideDrone) {
                break;
            }
            sanitized.remove(sanitized.size() - 1);
        }
        return sanitized;
    }

    /**
     * With no route points, only the dynamic end is tested against the squared limit. Otherwise
     * each point is paired with the next, and the last with the dynamic end, and the route passes
     * as soon as one segment does. For example, with the camera at the origin and limit 10, the
     * segment (-20,5,0)→(20,5,0) passes through its midpoint (0,5,0).
     */
    private static boolean isRouteInRenderRange(
            Vec3 cameraPos,
            List<Vec3> routePoints,
            Vec3 dynamicEnd,
            double maxRenderDistance
    ) {
        if (routePoints.isEmpty()) {
            return cameraPos.m_82557_(dynamicEnd) <= maxRenderDistance * maxRenderDistance;
        }

        for (int index = 0; index < routePoints.size(); index++) {
            Vec3 start = routePoints.get(index);
            Vec3 end = index + 1 < routePoints.size() ? routePoints.get(index + 1) : dynamicEnd;
            if (isSegmentInRenderRange(cameraPos, start, end, maxRenderDistance)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSegmentInRenderRange(
            Vec3 cameraPos,
            Vec3 start,
            Vec3 end,
            double maxRenderDistance
    ) {
        // The limit is squared once, and all three probes are compared against that square.
        double maxDistanceSqr = maxRenderDistance * maxRenderDistance;
        Vec3 midpoint = start.m_165921_(end, 0.5D);
        return cameraPos.m_82557_(start) <= maxDistanceSqr
                || cameraPos.m_82557_(end) <= maxDistanceSqr
                || cameraPos.m_82557_(midpoint) <= maxDistanceSqr;
    }

    /**
     * The budget depends on the route point or dynamic end nearest the camera, not the nearest
     * point along a segment. Within 32 it is 96 samples, up to 96 it is 64, and beyond that 32.
     * For example, a nearest distance of 50 gives 64.
     */
    private static int computeSampleBudget(Vec3 cameraPos, List<Vec3> routePoints, Vec3 dynamicEnd) {
        double nearestDistance = cameraPos.m_82554_(dynamicEnd);
        for (Vec3 point : routePoints) {
            nearestDistance = Math.min(nearestDistance, cameraPos.m_82554_(point));
        }

        if (nearestDistance <= 32.0D) {
            return 96;
        }
        if (nearestDistance <= 96.0D) {
            return 64;
        }
        return 32;
    }

    /**
     * Returns false when fewer than two distinct finite points remain or the route is out of
     * range, and true once the ribbon is emitted. It writes into the caller's buffer and pose
     * without pushing, popping or flushing them.
     */
    static boolean renderStaticCable(
            VertexConsumer buffer,
            Matrix4f pose,
            ClientLevel level,
            Vec3 cameraPos,
            List<Vec3> orderedPoints,
            double maxRenderDistance
    ) {
        List<Vec3> sanitized = sanitizeStaticCablePoints(orderedPoints);
        if (sanitized.size() < 2) {
            return false;
        }

        Vec3 staticEnd = sanitized.get(sanitized.size() - 1);
        // Every point but the last forms the route, and the last plays the role the spool point
        // plays for drones. subList is a view of sanitized and is only read.
        List<Vec3> routePoints = sanitized.subList(0, sanitized.size() - 1);
        if (!isRouteInRenderRange(cameraPos, routePoints, staticEnd, maxRenderDistance)) {
            return false;
        }

        int sampleCount = computeSampleBudget(cameraPos, routePoints, staticEnd);
        Vec3[] cablePoints = FiberOpticCableRenderMath.buildRouteCurvePoints(
                routePoints,
                staticEnd,
                sampleCount,
                AddonConfig.fiberRouteCornerSmoothing()
        );
        // Style is read from config again on every call.
        renderCableRibbon(buffer, pose, level, cameraPos, cablePoints, resolveCableRenderStyle(), maxRenderDistance);
        return true;
    }

    /**
     * Uses the same finite and near-duplicate filtering as trimDroneEndRoutePoints, without any
     * drone-end trimming.
     */
    private static List<Vec3> sanitizeStaticCablePoints(List<Vec3> orderedPoints) {
        if (orderedPoints == null || orderedPoints.isEmpty()) {
            return List.of();
        }

        List<Vec3> sanitized = new ArrayList<>();
        for (Vec3 point : orderedPoints) {
            if (!FiberOpticCableRenderMath.isFinite(point)) {
                continue;
            }
            if (sanitized.isEmpty() || !sanitized.get(sanitized.size() - 1).m_82509_(point, 0.02D)) {
                sanitized.add(point);
            }
        }
        return sanitized;
    }

    /**
     * Emits one quad pair for each consecutive pair of curve points. Each segment is clamped near
     * the camera, range-checked and skipped if degenerate. It is then sized and faded by its
     * midpoint's distance and oriented by stableRibbonOffset, which receives the last accepted
     * offset so the ribbon keeps its side. Skipped segments leave previousOffset unchanged.
     */
    private static void renderCableRibbon(
            VertexConsumer buffer,
            Matrix4f pose,
            ClientLevel level,
            Vec3 cameraPos,
            Vec3[] cablePoints,
            CableRenderStyle style,
            double maxRenderDistance
    ) {
        Vec3 previousOffset = null;
        // An array with fewer than two points draws nothing.
        for (int index = 0; index < cablePoints.length - 1; index++) {
            Vec3 start = clampNearCamera(cablePoints[index], cameraPos);
            Vec3 end = clampNearCamera(cablePoints[index + 1], cameraPos);
            if (!isSegmentInRenderRange(cameraPos, start, end, maxRenderDistance)) {
                continue;
            }

            Vec3 delta = end.m_82546_(start);
            double length = delta.m_82553_();
            if (length <= 1.0e-6D) {
                continue;
            }

            Vec3 direction = delta.m_82490_(1.0D / length);
            Vec3 midpoint = start.m_165921_(end, 0.5D);
            double cameraDistance = Math.max(0.0D, cameraPos.m_82554_(midpoint));
            double width = adjustedWidth(style.width(), cameraDistance);
            int alpha = adjustedAlpha(style.alpha(), cameraDistance);
            // The reference is the vector from the midpoint toward the camera, and half the width
            // sets the offset length.
            Vec3 offset = stableRibbonOffset(direction, cameraPos.m_82546_(midpoint), width * 0.5D, previousOffset);
            // A zero offset would give a zero-width quad. Such segments are dropped and do not
            // become the next previousOffset, which also covers a width scaled to zero.
            if (!FiberOpticCableRenderMath.isFinite(offset) || offset.m_82556_() <= 1.0e-12D) {
                continue;
            }
            previousOffset = offset;

            // Light is sampled at the block containing the midpoint, so each segment is lit
            // uniformly.
            int packedLight = LevelRenderer.m_109541_(level, BlockPos.m_274446_(midpoint));
            renderRibbonQuad(buffer, pose, start, end, offset, style, alpha, packedLight);
        }
    }

    /**
     * A point within 0.25 of the camera is moved out to 0.25 along the camera-to-point line. For
     * example, a point 0.1 ahead ends up 0.25 ahead. A point at the camera itself has no direction
     * and is placed straight above.
     */
    private static Vec3 clampNearCamera(Vec3 point, Vec3 cameraPos) {
        Vec3 fromCamera = point.m_82546_(cameraPos);
        double distance = fromCamera.m_82553_();
        if (distance >= NEAR_CAMERA_MIN_DISTANCE) {
            return point;
        }
        Vec3 direction = distance > 1.0e-6D ? fromCamera.m_82490_(1.0D / distance) : new Vec3(0.0D, 1.0D, 0.0D);
        return cameraPos.m_82549_(direction.m_82490_(NEAR_CAMERA_MIN_DISTANCE));
    }

    /**
     * Below 0.75 the base width is scaled by a factor built from progress with the bounds 0.35 and
     * 1.0. Progress is (distance − 0.25) / 0.5, passed with the limits 0 and 1, so a distance of
     * 0.45 gives 0.4.
     */
    private static double adjustedWidth(double baseWidth, double cameraDistance) {
        if (cameraDistance >= NEAR_CAMERA_FADE_END) {
            return baseWidth;
        }
        double progress = net.minecraft.util.Mth.m_14008_(
                (cameraDistance - NEAR_CAMERA_MIN_DISTANCE) / (NEAR_CAMERA_FADE_END - NEAR_CAMERA_MIN_DISTANCE),
                0.0D,
                1.0D
        );
        return baseWidth * net.minecraft.util.Mth.m_14139_(progress, 0.35D, 1.0D);
    }

    /**
     * Uses the same progress and factor as adjustedWidth, applied to alpha, then rounded and
     * bounded to 0–255.
     */
    private static int adjustedAlpha(int baseAlpha, double cameraDistance) {
        if (cameraDistance >= NEAR_CAMERA_FADE_END) {
            return baseAlpha;
        }
        double progress = net.minecraft.util.Mth.m_14008_(
                (cameraDistance - NEAR_CAMERA_MIN_DISTANCE) / (NEAR_CAMERA_FADE_END - NEAR_CAMERA_MIN_DISTANCE),
                0.0D,
                1.0D
        );
        return net.minecraft.util.Mth.m_14045_(
                (int) Math.round(baseAlpha * net.minecraft.util.Mth.m_14139_(progress, 0.35D, 1.0D)),
                0,
                255
        );
    }

    /**
     * Returns an offset of length halfWidth built from the segment direction and the reference.
     * Non-finite input returns previousOffset, or zero when there is none. If the result comes out
     * near zero, world up and then world X are tried as references. A negative halfWidth yields a
     * zero offset, which the caller drops.
     */
    static Vec3 stableRibbonOffset(Vec3 direction, Vec3 reference, double halfWidth, Vec3 previousOffset) {
        if (!FiberOpticCableRenderMath.isFinite(direction)
                || !FiberOpticCableRenderMath.isFinite(reference)
                || !Double.isFinite(halfWidth)) {
            return previousOffset != null ? previousOffset : Vec3.f_82478_;
        }
        Vec3 normalizedDirection = safeNormalize(direction, new Vec3(0.0D, 0.0D, 1.0D));
        Vec3 side = normalizedDirection.m_82537_(reference);
        if (side.m_82556_() <= 1.0e-8D) {
            side = normalizedDirection.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        }
        if (side.m_82556_() <= 1.0e-8D) {
            side = normalizedDirection.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        }

        Vec3 offset = safeNormalize(side, previousOffset != null ? previousOffset : new Vec3(1.0D, 0.0D, 0.0D))
                .m_82490_(Math.max(0.0D, halfWidth));
        // Keep the ribbon from flipping sides between consecutive segments.
        if (previousOffset != null && offset.m_82526_(previousOffset) < 0.0D) {
            offset = offset.m_82490_(-1.0D);
        }
        return offset;
    }

    /**
     * Returns the fallback when the vector is non-finite or its size measure is at most 1e-12, and
     * also when the normalised result is not finite.
     */
    private static Vec3 safeNormalize(Vec3 vector, Vec3 fallback) {
        if (!FiberOpticCableRenderMath.isFinite(vector) || vector.m_82556_() <= 1.0e-12D) {
            return fallback;
        }
        Vec3 normalized = vector.m_82541_();
        return FiberOpticCableRenderMath.isFinite(normalized) ? normalized : fallback;
    }

    /**
     * The corners are start and end shifted by minus and plus the offset. The minus side gets the
     * edge colour and the plus side the main colour, so colour shades across the ribbon width.
     */
    private static void renderRibbonQuad(
            VertexConsumer buffer,
            Matrix4f pose,
            Vec3 start,
            Vec3 end,
            Vec3 offset,
            CableRenderStyle style,
            int alpha,
            int packedLight
    ) {
        Vec3 startEdge = start.m_82546_(offset);
        Vec3 startMain = start.m_82549_(offset);
        Vec3 endMain = end.m_82549_(offset);
        Vec3 endEdge = end.m_82546_(offset);

        // Emitted in both windings so the ribbon is visible from either side.
        putVertex(buffer, pose, startEdge, style.edgeRed(), style.edgeGreen(), style.edgeBlue(), alpha, packedLight);
        putVertex(buffer, pose, startMain, style.mainRed(), style.mainGreen(), style.mainBlue(), alpha, packedLight);
        putVertex(buffer, pose, endMain, style.mainRed(), style.mainGreen(), style.mainBlue(), alpha, packedLight);
        putVertex(buffer, pose, endEdge, style.edgeRed(), style.edgeGreen(), style.edgeBlue(), alpha, packedLight);
        putVertex(buffer, pose, endEdge, style.edgeRed(), style.edgeGreen(), style.edgeBlue(), alpha, packedLight);
        putVertex(buffer, pose, endMain, style.mainRed(), style.mainGreen(), style.mainBlue(), alpha, packedLight);
        putVertex(buffer, pose, startMain, style.mainRed(), style.mainGreen(), style.mainBlue(), alpha, packedLight);
        putVertex(buffer, pose, startEdge, style.edgeRed(), style.edgeGreen(), style.edgeBlue(), alpha, packedLight);
    }

    private static void putVertex(
            VertexConsumer buffer,
            Matrix4f pose,
            Vec3 point,
            int red,
            int green,
            int blue,
            int alpha,
            int packedLight
    ) {
        buffer.m_252986_(pose, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
    }

    /**
     * Width uses the debug thickness while debug rendering is on. Alpha is the configured fraction
     * times 255, rounded and bounded, so 0.6 gives 153. Debug with red-debug overrides the colours
     * and raises alpha to at least 200. Otherwise the colour name picks a palette, and unknown
     * names fall back to charcoal.
     */
    private static CableRenderStyle resolveCableRenderStyle() {
        double width = AddonConfig.debugFiberCableRender()
                ? AddonConfig.fiberCableDebugVisualThickness()
                : AddonConfig.fiberCableVisualThickness();
        int alpha = net.minecraft.util.Mth.m_14045_(
                (int) Math.round(AddonConfig.fiberCableVisualAlpha() * 255.0D),
                0,
                255
        );
        if (AddonConfig.debugFiberCableRender() && AddonConfig.renderRedDebugCable()) {
            return new CableRenderStyle(width, 230, 48, 48, 0xA0, 0x20, 0x20, Math.max(alpha, 200));
        }

        return switch (AddonConfig.fiberCableVisualColor()) {
            case "off_white" -> fromPacked(width, 0xD2D2C8, 0x8A8C84, alpha);
            case "pale_gray" -> fromPacked(width, 0xB4B4AA, 0x74776F, alpha);
            case "light_gray" -> fromPacked(width, 0xA2A49B, 0x5F645E, alpha);
            default -> fromPacked(width, MAIN_CHARCOAL, EDGE_CHARCOAL, alpha);
        };
    }

    /**
     * Splits 0xRRGGBB into channels by shifting 16, 8 and 0 bits and masking with 0xFF, so any
     * bits above the low 24 are ignored.
     */
    private static CableRenderStyle fromPacked(double width, int mainColor, int edgeColor, int alpha) {
        return new CableRenderStyle(
                width,
                (mainColor >> 16) & 0xFF,
                (mainColor >> 8) & 0xFF,
                mainColor & 0xFF,
                (edgeColor >> 16) & 0xFF,
                (edgeColor >> 8) & 0xFF,
                edgeColor & 0xFF,
                alpha
        );
    }

    /**
     * Does nothing unless debug rendering is on. If game time moves backwards, the difference is
     * negative and logging stays suppressed until time passes the stored tick plus the interval.
     */
    private static void maybeLogDebug(
            ClientLevel level,
            DroneFiberOpticClient.FiberHudState state,
            CubedFpvDroneEntity drone,
            Vec3 cameraPos,
            List<Vec3> routePoints,
            Vec3 dynamicSpoolPoint,
            int sampleCount
    ) {
        if (!AddonConfig.debugFiberCableRender()) {
            return;
        }

        long gameTime = level.m_46467_();
        if (lastDebugTick != Long.MIN_VALUE && gameTime - lastDebugTick < DEBUG_INTERVAL_TICKS) {
            return;
        }
        lastDebugTick = gameTime;

        SbwDroneRangeConfig.LOGGER.info(
                "Fiber cable renderer drone={} anchorPos=[{}, {}, {}] routePoints={} dynamicSpool=[{}, {}, {}] cameraPos=[{}, {}, {}] currentLength={} samples={} width={} renderDistance={} visibleLimit={}",
                drone.m_20148_(),
                format(state.anchorX()),
                format(state.anchorY()),
                format(state.anchorZ()),
                routePoints.size(),
                format(dynamicSpoolPoint.f_82479_),
                format(dynamicSpoolPoint.f_82480_),
                format(dynamicSpoolPoint.f_82481_),
                format(cameraPos.f_82479_),
                format(cameraPos.f_82480_),
                format(cameraPos.f_82481_),
                format(state.cableLength()),
                sampleCount,
                format(AddonConfig.fiberCableVisualThickness()),
                format(AddonConfig.fiberCableMaxRenderDistance()),
                AddonConfig.maxVisibleFiberCables()
        );
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot whatever the user's locale, and values are
     * shown to two decimals.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Width is the full ribbon width, which renderCableRibbon halves into the offset. The colour
     * channels are 0–255, and one alpha is shared by the main and edge sides.
     */
    private record CableRenderStyle(
            double width,
            int mainRed,
            int mainGreen,
            int mainBlue,
            int edgeRed,
            int edgeGreen,
            int edgeBlue,
            int alpha
    ) {
    }
}
