/*
 * Defines every addon setting on one ForgeConfigSpec.Builder and exposes each through a static
 * getter that reads the spec's value object when called. Static initialisers run in source order,
 * so each push and pop pair wraps the fields between them into a named section such as fiberCable
 * or lucasFlight. SPEC is built after the last pop, so it includes them all. Numeric settings
 * carry a default plus inclusive bounds, and the droneAudio section takes its bounds from the
 * DroneAudioConfigLimits constants instead of literals.
 */
package nl.quavovik.sbwdroneconfig;

import static nl.quavovik.sbwdroneconfig.DroneAudioConfigLimits.*;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.BooleanValue;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.common.ForgeConfigSpec.DoubleValue;
import net.minecraftforge.common.ForgeConfigSpec.IntValue;

/**
 * The mod's settings, one COMMON spec registered by the start. Getters read the spec values,
 * which hold their defaults until a config file is loaded, so client code may read them early.
 */
public final class AddonConfig {
    /**
     * Shared builder for the whole class; each define lands in the section opened by the latest
     * push, so moving a field across a push or pop moves its key into another section of the file.
     */
    private static final ForgeConfigSpec.Builder B = new ForgeConfigSpec.Builder();

    static { B.push("fiberCable"); }
    /**
     * defineInRange records a default and inclusive bounds, and the spec checks values read from a
     * file against them and corrects any that fall outside; here the default of 5 blocks sits
     * between 1 and 16.
     */
    private static final DoubleValue FIBER_CABLE_CUT_REACH = B.comment("Reach in blocks for cutting a cable.").defineInRange("fiberCableCutReach", 5.0, 1.0, 16.0);
    /**
     * Getters keep no copy: each call asks the value object again, so code reading them after a
     * reload gets the new value.
     */
    public static double fiberCableCutReach() { return FIBER_CABLE_CUT_REACH.get(); }
    private static final DoubleValue FIBER_CABLE_INTERACTION_RADIUS = B.comment("Hit radius around a cable, in blocks.").defineInRange("fiberCableInteractionRadius", 0.5, 0.05, 2.0);
    public static double fiberCableInteractionRadius() { return FIBER_CABLE_INTERACTION_RADIUS.get(); }
    private static final BooleanValue FIBER_CABLE_CUT_LINE_OF_SIGHT_REQUIRED = B.comment("The cut point must be in sight.").define("fiberCableCutLineOfSightRequired", true);
    public static boolean fiberCableCutLineOfSightRequired() { return FIBER_CABLE_CUT_LINE_OF_SIGHT_REQUIRED.get(); }
    private static final BooleanValue FIBER_CABLE_CUT_REQUIRES_SHEARS = B.comment("Cutting needs shears in a hand.").define("fiberCableCutRequiresShears", true);
    public static boolean fiberCableCutRequiresShears() { return FIBER_CABLE_CUT_REQUIRES_SHEARS.get(); }
    /**
     * The owner and other-player permissions are two separate keys with no link between them in
     * the spec, so a file may turn both off or both on.
     */
    private static final BooleanValue FIBER_CABLE_CAN_BE_CUT_BY_OWNER = B.comment("The drone's owner or pilot may cut its cable.").define("fiberCableCanBeCutByOwner", true);
    public static boolean fiberCableCanBeCutByOwner() { return FIBER_CABLE_CAN_BE_CUT_BY_OWNER.get(); }
    private static final BooleanValue FIBER_CABLE_CAN_BE_CUT_BY_OTHER_PLAYERS = B.comment("Other players may cut cables.").define("fiberCableCanBeCutByOtherPlayers", true);
    public static boolean fiberCableCanBeCutByOtherPlayers() { return FIBER_CABLE_CAN_BE_CUT_BY_OTHER_PLAYERS.get(); }
    /**
     * The default 256 blocks is sixteen 16-block chunks.
     */
    private static final DoubleValue FIBER_CABLE_MAX_RENDER_DISTANCE = B.comment("Cables are drawn within this distance.").defineInRange("fiberCableMaxRenderDistance", 256.0, 16.0, 1024.0);
    public static double fiberCableMaxRenderDistance() { return FIBER_CABLE_MAX_RENDER_DISTANCE.get(); }
    /**
     * Zero is inside the range, so a file can ask for no cables to be drawn at all; the top is
     * 256.
     */
    private static final IntValue MAX_VISIBLE_FIBER_CABLES = B.comment("Most cables drawn at once.").defineInRange("maxVisibleFiberCables", 32, 0, 256);
    public static int maxVisibleFiberCables() { return MAX_VISIBLE_FIBER_CABLES.get(); }
    /**
     * Normal width defaults to 0.035 blocks, while the debug width further down defaults to 0.12,
     * roughly 3.4 times wider, and may go up to 1.0 instead of 0.5.
     */
    private static final DoubleValue FIBER_CABLE_VISUAL_THICKNESS = B.comment("Cable width in blocks.").defineInRange("fiberCableVisualThickness", 0.035, 0.005, 0.5);
    public static double fiberCableVisualThickness() { return FIBER_CABLE_VISUAL_THICKNESS.get(); }
    /**
     * Spans the full 0 to 1 scale, so a cable drawn with 0 would be fully transparent.
     */
    private static final DoubleValue FIBER_CABLE_VISUAL_ALPHA = B.comment("Cable opacity.").defineInRange("fiberCableVisualAlpha", 0.9, 0.0, 1.0);
    public static double fiberCableVisualAlpha() { return FIBER_CABLE_VISUAL_ALPHA.get(); }
    /**
     * A plain string key: define with a default only checks the type, so the spec does not
     * validate the four colour names listed in the key comment.
     */
    private static final ConfigValue<String> FIBER_CABLE_VISUAL_COLOR = B.comment("charcoal, off_white, pale_gray or light_gray.").define("fiberCableVisualColor", "charcoal");
    public static String fiberCableVisualColor() { return FIBER_CABLE_VISUAL_COLOR.get(); }
    /**
     * This switch, the debug width and renderRedDebugCable are three independent keys; the spec
     * does not turn the other two on or off with it.
     */
    private static final BooleanValue DEBUG_FIBER_CABLE_RENDER = B.comment("Draw cables in debug style and log them.").define("debugFiberCableRender", false);
    public static boolean debugFiberCableRender() { return DEBUG_FIBER_CABLE_RENDER.get(); }
    private static final DoubleValue FIBER_CABLE_DEBUG_VISUAL_THICKNESS = B.comment("Cable width while debugging.").defineInRange("fiberCableDebugVisualThickness", 0.12, 0.005, 1.0);
    public static double fiberCableDebugVisualThickness() { return FIBER_CABLE_DEBUG_VISUAL_THICKNESS.get(); }
    private static final BooleanValue RENDER_RED_DEBUG_CABLE = B.comment("Debug cables are red.").define("renderRedDebugCable", true);
    public static boolean renderRedDebugCable() { return RENDER_RED_DEBUG_CABLE.get(); }
    static { B.pop(); }

    static { B.push("fiberRoute"); }
    /**
     * The keys in this section are read independently; nothing in this class makes the point,
     * spacing or turn settings depend on this switch.
     */
    private static final BooleanValue FIBER_ROUTE_HISTORY_ENABLED = B.comment("Cables follow the flown route.").define("fiberRouteHistoryEnabled", true);
    public static boolean fiberRouteHistoryEnabled() { return FIBER_ROUTE_HISTORY_ENABLED.get(); }
    /**
     * The floor of 2 is the fewest points that still make one segment; the default 512 is a
     * quarter of the top, 2048.
     */
    private static final IntValue FIBER_ROUTE_MAXIMUM_POINTS = B.comment("Most route points kept per cable.").defineInRange("fiberRouteMaximumPoints", 512, 2, 2048);
    public static int fiberRouteMaximumPoints() { return FIBER_ROUTE_MAXIMUM_POINTS.get(); }
    /**
     * If points are laid at this spacing, the default 512 points with 4 blocks between them cover
     * 511 gaps, about 2,044 blocks of straight route.
     */
    private static final DoubleValue FIBER_ROUTE_POINT_SPACING = B.comment("Distance between route points.").defineInRange("fiberRoutePointSpacing", 4.0, 0.25, 64.0);
    public static double fiberRoutePointSpacing() { return FIBER_ROUTE_POINT_SPACING.get(); }
    private static final DoubleValue FIBER_ROUTE_MINIMUM_TURN_DISTANCE = B.comment("Shortest leg that records a turn.").defineInRange("fiberRouteMinimumTurnDistance", 1.0, 0.05, 32.0);
    public static double fiberRouteMinimumTurnDistance() { return FIBER_ROUTE_MINIMUM_TURN_DISTANCE.get(); }
    /**
     * Degrees from 1 to 180; at the top only a full reversal of direction reaches the threshold,
     * while the default 20 records gentler bends.
     */
    private static final DoubleValue FIBER_ROUTE_TURN_ANGLE_THRESHOLD = B.comment("Turn angle in degrees that records a point.").defineInRange("fiberRouteTurnAngleThreshold", 20.0, 1.0, 180.0);
    public static double fiberRouteTurnAngleThreshold() { return FIBER_ROUTE_TURN_ANGLE_THRESHOLD.get(); }
    private static final DoubleValue FIBER_ROUTE_CORNER_SMOOTHING = B.comment("Rounding of route corners.").defineInRange("fiberRouteCornerSmoothing", 0.35, 0.0, 1.0);
    public static double fiberRouteCornerSmoothing() { return FIBER_ROUTE_CORNER_SMOOTHING.get(); }
    private static final BooleanValue FIBER_ROUTE_DEBUG_LOGGING = B.comment("Log route changes.").define("fiberRouteDebugLogging", false);
    public static boolean fiberRouteDebugLogging() { return FIBER_ROUTE_DEBUG_LOGGING.get(); }
    static { B.pop(); }

    static { B.push("portableFpvDetector"); }
    /**
     * The default 128 blocks is eight chunks; the range reaches 512.
     */
    private static final IntValue PORTABLE_FPV_DETECTOR_RANGE = B.comment("Detection range in blocks.").defineInRange("portableFpvDetectorRange", 128, 1, 512);
    public static int portableFpvDetectorRange() { return PORTABLE_FPV_DETECTOR_RANGE.get(); }
    /**
     * At the normal 20 ticks per second the default 10 ticks is half a second between scans, and
     * the floor of 1 means a scan every tick.
     */
    private static final IntValue PORTABLE_FPV_DETECTOR_SCAN_INTERVAL_TICKS = B.comment("Ticks between scans.").defineInRange("portableFpvDetectorScanIntervalTicks", 10, 1, 200);
    public static int portableFpvDetectorScanIntervalTicks() { return PORTABLE_FPV_DETECTOR_SCAN_INTERVAL_TICKS.get(); }
    /**
     * The floor is 1, so a file cannot set a cap of zero targets.
     */
    private static final IntValue PORTABLE_FPV_DETECTOR_MAXIMUM_TARGETS = B.comment("Most targets in one scan.").defineInRange("portableFpvDetectorMaximumTargets", 8, 1, 64);
    public static int portableFpvDetectorMaximumTargets() { return PORTABLE_FPV_DETECTOR_MAXIMUM_TARGETS.get(); }
    /**
     * Defaults to false, so unless a file changes it the holder's own drones stay off the list.
     */
    private static final BooleanValue PORTABLE_FPV_DETECTOR_DETECT_OWN_DRONES = B.comment("List the holder's own drones.").define("portableFpvDetectorDetectOwnDrones", false);
    public static boolean portableFpvDetectorDetectOwnDrones() { return PORTABLE_FPV_DETECTOR_DETECT_OWN_DRONES.get(); }
    private static final BooleanValue PORTABLE_FPV_DETECTOR_REQUIRE_LINE_OF_SIGHT = B.comment("Targets must be in sight.").define("portableFpvDetectorRequireLineOfSight", false);
    public static boolean portableFpvDetectorRequireLineOfSight() { return PORTABLE_FPV_DETECTOR_REQUIRE_LINE_OF_SIGHT.get(); }
    private static final BooleanValue PORTABLE_FPV_DETECTOR_VIDEO_ENABLED = B.comment("Show the selected drone's video.").define("portableFpvDetectorVideoEnabled", true);
    public static boolean portableFpvDetectorVideoEnabled() { return PORTABLE_FPV_DETECTOR_VIDEO_ENABLED.get(); }
    /**
     * Beep switch and beep volume are separate keys; a volume of 0 is allowed and is a different
     * setting from turning the beep off here.
     */
    private static final BooleanValue DRONE_RADAR_BEEP_ENABLED = B.comment("Beep while drones are detected.").define("droneRadarBeepEnabled", true);
    public static boolean droneRadarBeepEnabled() { return DRONE_RADAR_BEEP_ENABLED.get(); }
    private static final DoubleValue DRONE_RADAR_BEEP_VOLUME = B.comment("Beep volume.").defineInRange("droneRadarBeepVolume", 0.6, 0.0, 1.0);
    public static double droneRadarBeepVolume() { return DRONE_RADAR_BEEP_VOLUME.get(); }
    static { B.pop(); }

    static { B.push("droneAudio"); }
    /**
     * Bounds for the whole droneAudio section come from DroneAudioConfigLimits, so changing a
     * limit there moves the accepted range of every key that uses it without edits here.
     */
    private static final DoubleValue DRONE_ENGINE_VOLUME_MULTIPLIER = B.comment("Engine volume of all drones.").defineInRange("droneEngineVolumeMultiplier", 1.0, MIN_ENGINE_VOLUME_MULTIPLIER, MAX_ENGINE_VOLUME_MULTIPLIER);
    public static double droneEngineVolumeMultiplier() { return DRONE_ENGINE_VOLUME_MULTIPLIER.get(); }
    /**
     * Cubed FPV and Lucas each get one external value plus near, mid and far layer values, all
     * sharing the external-layer bounds and a default of 1.0.
     */
    private static final DoubleValue CUBED_FPV_EXTERNAL_VOLUME = B.comment("Cubed FPV, delivery and glide bomb volume.").defineInRange("cubedFpvExternalVolume", 1.0, MIN_EXTERNAL_LAYER_VOLUME, MAX_EXTERNAL_LAYER_VOLUME);
    public static double cubedFpvExternalVolume() { return CUBED_FPV_EXTERNAL_VOLUME.get(); }
    private static final DoubleValue CUBED_FPV_NEAR_VOLUME = B.comment("Cubed FPV near layer.").defineInRange("cubedFpvNearVolume", 1.0, MIN_EXTERNAL_LAYER_VOLUME, MAX_EXTERNAL_LAYER_VOLUME);
    public static double cubedFpvNearVolume() { return CUBED_FPV_NEAR_VOLUME.get(); }
    private static final DoubleValue CUBED_FPV_MID_VOLUME = B.comment("Cubed FPV mid layer.").defineInRange("cubedFpvMidVolume", 1.0, MIN_EXTERNAL_LAYER_VOLUME, MAX_EXTERNAL_LAYER_VOLUME);
    public static double cubedFpvMidVolume() { return CUBED_FPV_MID_VOLUME.get(); }
    private static final DoubleValue CUBED_FPV_FAR_VOLUME = B.comment("Cubed FPV far layer.").defineInRange("cubedFpvFarVolume", 1.0, MIN_EXTERNAL_LAYER_VOLUME, MAX_EXTERNAL_LAYER_VOLUME);
    public static double cubedFpvFarVolume() { return CUBED_FPV_FAR_VOLUME.get(); }
    private static final DoubleValue LUCAS_EXTERNAL_VOLUME = B.comment("Lucas volume.").defineInRange("lucasExternalVolume", 1.0, MIN_EXTERNAL_LAYER_VOLUME, MAX_EXTERNAL_LAYER_VOLUME);
    public static double lucasExternalVolume() { return LUCAS_EXTERNAL_VOLUME.get(); }
    private static final DoubleValue LUCAS_NEAR_VOLUME = B.comment("Lucas near layer.").defineInRange("lucasNearVolume", 1.0, MIN_EXTERNAL_LAYER_VOLUME, MAX_EXTERNAL_LAYER_VOLUME);
    public static double lucasNearVolume() { return LUCAS_NEAR_VOLUME.get(); }
    private static final DoubleValue LUCAS_MID_VOLUME = B.comment("Lucas mid layer.").defineInRange("lucasMidVolume", 1.0, MIN_EXTERNAL_LAYER_VOLUME, MAX_EXTERNAL_LAYER_VOLUME);
    public static double lucasMidVolume() { return LUCAS_MID_VOLUME.get(); }
    private static final DoubleValue LUCAS_FAR_VOLUME = B.comment("Lucas far layer.").defineInRange("lucasFarVolume", 1.0, MIN_EXTERNAL_LAYER_VOLUME, MAX_EXTERNAL_LAYER_VOLUME);
    public static double lucasFarVolume() { return LUCAS_FAR_VOLUME.get(); }
    /**
     * Uses its own internal-gain bounds rather than the external-layer ones, with a default of
     * 0.8.
     */
    private static final DoubleValue FPV_INTERNAL_AUDIO_GAIN = B.comment("Engine gain heard through the FPV view.").defineInRange("fpvInternalAudioGain", 0.8, MIN_INTERNAL_AUDIO_GAIN, MAX_INTERNAL_AUDIO_GAIN);
    public static double fpvInternalAudioGain() { return FPV_INTERNAL_AUDIO_GAIN.get(); }
    private static final BooleanValue DRONE_DOPPLER_ENABLED = B.comment("Pitch shift with relative speed.").define("droneDopplerEnabled", true);
    public static boolean droneDopplerEnabled() { return DRONE_DOPPLER_ENABLED.get(); }
    /**
     * Strength is its own key, so switching the Doppler effect off leaves the stored strength of
     * 0.5 untouched.
     */
    private static final DoubleValue DRONE_DOPPLER_STRENGTH = B.comment("Doppler strength.").defineInRange("droneDopplerStrength", 0.5, MIN_DOPPLER_STRENGTH, MAX_DOPPLER_STRENGTH);
    public static double droneDopplerStrength() { return DRONE_DOPPLER_STRENGTH.get(); }
    private static final BooleanValue DRONE_AUDIO_OCCLUSION = B.comment("Blocks muffle drone sounds.").define("droneAudioOcclusion", true);
    public static boolean droneAudioOcclusion() { return DRONE_AUDIO_OCCLUSION.get(); }
    /**
     * Both audible caps share the MIN_AUDIBLE_DRONES and MAX_AUDIBLE_DRONES bounds but have
     * different defaults: 8 cubed FPV drones and 6 Lucas drones.
     */
    private static final IntValue MAX_AUDIBLE_CUBED_FPV_DRONES = B.comment("Most small drones heard at once.").defineInRange("maxAudibleCubedFpvDrones", 8, MIN_AUDIBLE_DRONES, MAX_AUDIBLE_DRONES);
    public static int maxAudibleCubedFpvDrones() { return MAX_AUDIBLE_CUBED_FPV_DRONES.get(); }
    private static final IntValue MAX_AUDIBLE_LUCAS_DRONES = B.comment("Most Lucas drones heard at once.").defineInRange("maxAudibleLucasDrones", 6, MIN_AUDIBLE_DRONES, MAX_AUDIBLE_DRONES);
    public static int maxAudibleLucasDrones() { return MAX_AUDIBLE_LUCAS_DRONES.get(); }
    static { B.pop(); }

    static { B.push("chunkTracking"); }
    /**
     * Remote chunk tracking defaults on, while the experimental client centre sync below it
     * defaults off; they are separate keys.
     */
    private static final BooleanValue ENABLE_DRONE_REMOTE_CHUNK_TRACKING = B.comment("Keep chunks around a piloted drone loaded.").define("enableDroneRemoteChunkTracking", true);
    public static boolean enableDroneRemoteChunkTracking() { return ENABLE_DRONE_REMOTE_CHUNK_TRACKING.get(); }
    private static final BooleanValue EXPERIMENTAL_DRONE_CLIENT_CHUNK_CENTER_SYNC = B.comment("Experimental: move the client's chunk centre to the drone.").define("experimentalDroneClientChunkCenterSync", false);
    public static boolean experimentalDroneClientChunkCenterSync() { return EXPERIMENTAL_DRONE_CLIENT_CHUNK_CENTER_SYNC.get(); }
    static { B.pop(); }

    static { B.push("fpvPayload"); }
    /**
     * The X, Y and Z hook offsets each span -2 to 2 blocks; only Y defaults away from zero, at
     * 0.1.
     */
    private static final DoubleValue FPV_PAYLOAD_ATTACHMENT_X = B.comment("Payload hook offset X.").defineInRange("fpvPayloadAttachmentX", 0.0, -2.0, 2.0);
    public static double fpvPayloadAttachmentX() { return FPV_PAYLOAD_ATTACHMENT_X.get(); }
    private static final DoubleValue FPV_PAYLOAD_ATTACHMENT_Y = B.comment("Payload hook offset Y.").defineInRange("fpvPayloadAttachmentY", 0.1, -2.0, 2.0);
    public static double fpvPayloadAttachmentY() { return FPV_PAYLOAD_ATTACHMENT_Y.get(); }
    private static final DoubleValue FPV_PAYLOAD_ATTACHMENT_Z = B.comment("Payload hook offset Z.").defineInRange("fpvPayloadAttachmentZ", 0.0, -2.0, 2.0);
    public static double fpvPayloadAttachmentZ() { return FPV_PAYLOAD_ATTACHMENT_Z.get(); }
    private static final DoubleValue FPV_PAYLOAD_CORD_LENGTH = B.comment("Cord length below the hook.").defineInRange("fpvPayloadCordLength", 0.22, 0.0, 2.0);
    public static double fpvPayloadCordLength() { return FPV_PAYLOAD_CORD_LENGTH.get(); }
    /**
     * Yaw, pitch and roll each span -180 to 180 degrees, one full turn, and all three default to
     * 0.
     */
    private static final DoubleValue FPV_PAYLOAD_GRENADE_ROTATION_YAW = B.comment("Payload model yaw.").defineInRange("fpvPayloadGrenadeRotationYaw", 0.0, -180.0, 180.0);
    public static double fpvPayloadGrenadeRotationYaw() { return FPV_PAYLOAD_GRENADE_ROTATION_YAW.get(); }
    private static final DoubleValue FPV_PAYLOAD_GRENADE_ROTATION_PITCH = B.comment("Payload model pitch.").defineInRange("fpvPayloadGrenadeRotationPitch", 0.0, -180.0, 180.0);
    public static double fpvPayloadGrenadeRotationPitch() { return FPV_PAYLOAD_GRENADE_ROTATION_PITCH.get(); }
    private static final DoubleValue FPV_PAYLOAD_GRENADE_ROTATION_ROLL = B.comment("Payload model roll.").defineInRange("fpvPayloadGrenadeRotationRoll", 0.0, -180.0, 180.0);
    public static double fpvPayloadGrenadeRotationRoll() { return FPV_PAYLOAD_GRENADE_ROTATION_ROLL.get(); }
    /**
     * The default 40 ticks is two seconds at 20 ticks per second, and the top of 1200 ticks is one
     * minute.
     */
    private static final IntValue ANTI_VEHICLE_MORTAR_PAYLOAD_COOLDOWN_TICKS = B.comment("Ticks between mortar payload drops; 0 is off.").defineInRange("antiVehicleMortarPayloadCooldownTicks", 40, 0, 1200);
    public static int antiVehicleMortarPayloadCooldownTicks() { return ANTI_VEHICLE_MORTAR_PAYLOAD_COOLDOWN_TICKS.get(); }
    static { B.pop(); }

    static { B.push("lucasFlight"); }
    /**
     * Each range is checked on its own, so keeping lucasMinSpeed below lucasMaxSpeed depends on
     * the file values; the defaults 0.85 and 3.2 are in order. At 20 ticks per second, 3.2 blocks
     * per tick is 64 blocks per second.
     */
    private static final DoubleValue LUCAS_MIN_SPEED = B.comment("Speed at the lowest open throttle, blocks per tick.").defineInRange("lucasMinSpeed", 0.85, 0.0, 10.0);
    public static double lucasMinSpeed() { return LUCAS_MIN_SPEED.get(); }
    private static final DoubleValue LUCAS_MAX_SPEED = B.comment("Speed at full throttle, blocks per tick.").defineInRange("lucasMaxSpeed", 3.2, 0.1, 10.0);
    public static double lucasMaxSpeed() { return LUCAS_MAX_SPEED.get(); }
    /**
     * Per the key text the gap shrinks by this share each tick: from 0.85 toward 3.2 the gap is
     * 2.35, so the first tick adds about 0.2, giving roughly 1.05.
     */
    private static final DoubleValue LUCAS_ACCELERATION = B.comment("Share of the speed gap closed each tick.").defineInRange("lucasAcceleration", 0.085, 0.0, 1.0);
    public static double lucasAcceleration() { return LUCAS_ACCELERATION.get(); }
    /**
     * Taken as the share kept each tick, 0.992 compounds over 20 ticks to about 0.85, so roughly
     * 15 percent of horizontal speed is lost in one second.
     */
    private static final DoubleValue LUCAS_DRAG = B.comment("Horizontal speed kept each tick.").defineInRange("lucasDrag", 0.992, 0.0, 1.0);
    public static double lucasDrag() { return LUCAS_DRAG.get(); }
    private static final DoubleValue LUCAS_LIFT_STRENGTH = B.comment("Lift under throttle.").defineInRange("lucasLiftStrength", 0.06, 0.0, 1.0);
    public static double lucasLiftStrength() { return LUCAS_LIFT_STRENGTH.get(); }
    /**
     * The default stall line of 0.6 lies below the default lucasMinSpeed of 0.85, so with the
     * defaults the lowest open-throttle speed is above it.
     */
    private static final DoubleValue LUCAS_MIN_LIFT_SPEED = B.comment("Stall below this speed.").defineInRange("lucasMinLiftSpeed", 0.6, 0.0, 10.0);
    public static double lucasMinLiftSpeed() { return LUCAS_MIN_LIFT_SPEED.get(); }
    /**
     * Climb per tick defaults to 0.12, twice the 0.06 descent per tick.
     */
    private static final DoubleValue LUCAS_CLIMB_SPEED = B.comment("Climb per tick.").defineInRange("lucasClimbSpeed", 0.12, 0.0, 1.0);
    public static double lucasClimbSpeed() { return LUCAS_CLIMB_SPEED.get(); }
    private static final DoubleValue LUCAS_DESCEND_SPEED = B.comment("Descent per tick.").defineInRange("lucasDescendSpeed", 0.06, 0.0, 1.0);
    public static double lucasDescendSpeed() { return LUCAS_DESCEND_SPEED.get(); }
    /**
     * At 3 degrees per tick and 20 ticks per second, a full 360 degree turn takes 120 ticks, six
     * seconds.
     */
    private static final DoubleValue LUCAS_TURN_RATE = B.comment("Degrees of turn per tick.").defineInRange("lucasTurnRate", 3.0, 0.0, 30.0);
    public static double lucasTurnRate() { return LUCAS_TURN_RATE.get(); }
    private static final DoubleValue LUCAS_PITCH_RATE = B.comment("Mouse pitch factor.").defineInRange("lucasPitchRate", 1.0, 0.0, 5.0);
    public static double lucasPitchRate() { return LUCAS_PITCH_RATE.get(); }
    private static final DoubleValue LUCAS_ROLL_VISUAL_AMOUNT = B.comment("Largest visual bank, degrees.").defineInRange("lucasRollVisualAmount", 25.0, 0.0, 90.0);
    public static double lucasRollVisualAmount() { return LUCAS_ROLL_VISUAL_AMOUNT.get(); }
    /**
     * Stall switch and stall gravity are separate keys; gravity keeps its value of 0.08 when
     * stalling is turned off.
     */
    private static final BooleanValue LUCAS_STALL_ENABLED = B.comment("Slow flight stalls.").define("lucasStallEnabled", true);
    public static boolean lucasStallEnabled() { return LUCAS_STALL_ENABLED.get(); }
    private static final DoubleValue LUCAS_STALL_GRAVITY = B.comment("Drop per tick in a full stall.").defineInRange("lucasStallGravity", 0.08, 0.0, 1.0);
    public static double lucasStallGravity() { return LUCAS_STALL_GRAVITY.get(); }
    /**
     * The default 40 ticks is two seconds at 20 ticks per second; the top of 400 is twenty
     * seconds.
     */
    private static final IntValue LUCAS_TAKEOFF_ASSIST_TICKS = B.comment("Ticks of takeoff assist.").defineInRange("lucasTakeoffAssistTicks", 40, 0, 400);
    public static int lucasTakeoffAssistTicks() { return LUCAS_TAKEOFF_ASSIST_TICKS.get(); }
    private static final DoubleValue LUCAS_TAKEOFF_FORWARD_BOOST = B.comment("Speed during takeoff assist.").defineInRange("lucasTakeoffForwardBoost", 1.15, 0.0, 5.0);
    public static double lucasTakeoffForwardBoost() { return LUCAS_TAKEOFF_FORWARD_BOOST.get(); }
    private static final DoubleValue LUCAS_TAKEOFF_UP_BOOST = B.comment("Lift during takeoff assist.").defineInRange("lucasTakeoffUpBoost", 0.24, 0.0, 1.0);
    public static double lucasTakeoffUpBoost() { return LUCAS_TAKEOFF_UP_BOOST.get(); }
    static { B.pop(); }

    static { B.push("lucasFuel"); }
    /**
     * With the defaults, a 1000 tank and 250 per jerrycan mean four cans fill it from empty; the
     * tank range starts at 0, while a jerrycan holds at least 1.
     */
    private static final IntValue LUCAS_MAX_FUEL = B.comment("Fuel of a full tank.").defineInRange("lucasMaxFuel", 1000, 0, 100000);
    public static int lucasMaxFuel() { return LUCAS_MAX_FUEL.get(); }
    private static final DoubleValue LUCAS_FUEL_DRAIN_IDLE = B.comment("Fuel per tick on the ground.").defineInRange("lucasFuelDrainIdle", 0.01, 0.0, 100.0);
    public static double lucasFuelDrainIdle() { return LUCAS_FUEL_DRAIN_IDLE.get(); }
    /**
     * Per the key texts, at 0.05 per tick a full 1000 lasts 20,000 ticks, about 16.7 minutes of
     * flight without climbing; climbing adds 0.05 more, halving that to 10,000 ticks. The idle
     * rate of 0.01 is a fifth of the flying rate.
     */
    private static final DoubleValue LUCAS_FUEL_DRAIN_FLYING = B.comment("Fuel per tick in flight.").defineInRange("lucasFuelDrainFlying", 0.05, 0.0, 100.0);
    public static double lucasFuelDrainFlying() { return LUCAS_FUEL_DRAIN_FLYING.get(); }
    private static final DoubleValue LUCAS_FUEL_DRAIN_CLIMB = B.comment("Extra fuel per tick while climbing.").defineInRange("lucasFuelDrainClimb", 0.05, 0.0, 100.0);
    public static double lucasFuelDrainClimb() { return LUCAS_FUEL_DRAIN_CLIMB.get(); }
    /**
     * With the defaults, 20 percent of a 1000 tank is 200 units of fuel.
     */
    private static final IntValue LUCAS_LOW_FUEL_WARNING_PERCENT = B.comment("Low fuel warning level; 0 is off.").defineInRange("lucasLowFuelWarningPercent", 20, 0, 100);
    public static int lucasLowFuelWarningPercent() { return LUCAS_LOW_FUEL_WARNING_PERCENT.get(); }
    private static final IntValue GASOLINE_JERRYCAN_FUEL_AMOUNT = B.comment("Fuel in one jerrycan.").defineInRange("gasolineJerrycanFuelAmount", 250, 1, 100000);
    public static int gasolineJerrycanFuelAmount() { return GASOLINE_JERRYCAN_FUEL_AMOUNT.get(); }
    static { B.pop(); }

    static { B.push("laserTower"); }
    /**
     * A range of 0 is accepted; the default 64 blocks is four chunks.
     */
    private static final DoubleValue LASER_DEFENSE_TOWER_DRONE_RANGE = B.comment("Laser tower reach against drones.").defineInRange("laserDefenseTowerDroneRange", 64.0, 0.0, 512.0);
    public static double laserDefenseTowerDroneRange() { return LASER_DEFENSE_TOWER_DRONE_RANGE.get(); }
    private static final BooleanValue LASER_DEFENSE_TOWER_WHITELIST_ENABLED = B.comment("Towers spare whitelisted pilots' drones.").define("laserDefenseTowerWhitelistEnabled", true);
    public static boolean laserDefenseTowerWhitelistEnabled() { return LASER_DEFENSE_TOWER_WHITELIST_ENABLED.get(); }
    static { B.pop(); }

    static { B.push("netBulkPlacement"); }
    private static final BooleanValue NET_BULK_PLACEMENT_ENABLED = B.comment("Allow placing nets as a wall.").define("netBulkPlacementEnabled", true);
    public static boolean netBulkPlacementEnabled() { return NET_BULK_PLACEMENT_ENABLED.get(); }
    /**
     * The width and height tops of 64 multiply to 4096, the top of netBulkPlacementMaxBlocks. The
     * defaults of 16 by 16 give exactly the default cap of 256, so a default full-size wall meets
     * the block cap without exceeding it.
     */
    private static final IntValue NET_BULK_PLACEMENT_MAX_WIDTH = B.comment("Widest wall.").defineInRange("netBulkPlacementMaxWidth", 16, 1, 64);
    public static int netBulkPlacementMaxWidth() { return NET_BULK_PLACEMENT_MAX_WIDTH.get(); }
    private static final IntValue NET_BULK_PLACEMENT_MAX_HEIGHT = B.comment("Tallest wall.").defineInRange("netBulkPlacementMaxHeight", 16, 1, 64);
    public static int netBulkPlacementMaxHeight() { return NET_BULK_PLACEMENT_MAX_HEIGHT.get(); }
    private static final IntValue NET_BULK_PLACEMENT_MAX_BLOCKS = B.comment("Most blocks in one wall.").defineInRange("netBulkPlacementMaxBlocks", 256, 1, 4096);
    public static int netBulkPlacementMaxBlocks() { return NET_BULK_PLACEMENT_MAX_BLOCKS.get(); }
    /**
     * At 8 blocks per tick a 256-block wall takes 32 ticks, 1.6 seconds at 20 ticks per second.
     */
    private static final IntValue NET_BULK_PLACEMENT_BLOCKS_PER_TICK = B.comment("Blocks placed per tick.").defineInRange("netBulkPlacementBlocksPerTick", 8, 1, 256);
    public static int netBulkPlacementBlocksPerTick() { return NET_BULK_PLACEMENT_BLOCKS_PER_TICK.get(); }
    /**
     * The default 30 seconds equals 600 ticks; the top of 600 seconds is ten minutes.
     */
    private static final IntValue NET_BULK_PLACEMENT_UNDO_SECONDS = B.comment("Seconds an undo stays possible; 0 is off.").defineInRange("netBulkPlacementUndoSeconds", 30, 0, 600);
    public static int netBulkPlacementUndoSeconds() { return NET_BULK_PLACEMENT_UNDO_SECONDS.get(); }
    private static final DoubleValue NET_BULK_PLACEMENT_MAXIMUM_REACH = B.comment("Reach to the wall, blocks.").defineInRange("netBulkPlacementMaximumReach", 6.0, 1.0, 32.0);
    public static double netBulkPlacementMaximumReach() { return NET_BULK_PLACEMENT_MAXIMUM_REACH.get(); }
    /**
     * netBulkPlacementSkipBlocked and netBulkPlacementAllOrNothing are independent booleans with
     * defaults false and true; the spec accepts any pairing of the two.
     */
    private static final BooleanValue NET_BULK_PLACEMENT_SKIP_BLOCKED = B.comment("Skip blocked spots.").define("netBulkPlacementSkipBlocked", false);
    public static boolean netBulkPlacementSkipBlocked() { return NET_BULK_PLACEMENT_SKIP_BLOCKED.get(); }
    private static final BooleanValue NET_BULK_PLACEMENT_ALL_OR_NOTHING = B.comment("A single blocked spot cancels the wall.").define("netBulkPlacementAllOrNothing", true);
    public static boolean netBulkPlacementAllOrNothing() { return NET_BULK_PLACEMENT_ALL_OR_NOTHING.get(); }
    static { B.pop(); }

    static { B.push("vehicleAntiDroneNet"); }
    /**
     * The enable switch and the stops-drones switch are separate, so a file can keep the net on
     * vehicles while setting it not to catch drones.
     */
    private static final BooleanValue VEHICLE_ANTI_DRONE_NET_ENABLED = B.comment("Vehicles with the upgrade carry a net.").define("vehicleAntiDroneNetEnabled", true);
    public static boolean vehicleAntiDroneNetEnabled() { return VEHICLE_ANTI_DRONE_NET_ENABLED.get(); }
    private static final BooleanValue VEHICLE_ANTI_DRONE_NET_STOPS_DRONES = B.comment("The net catches drones.").define("vehicleAntiDroneNetStopsDrones", true);
    public static boolean vehicleAntiDroneNetStopsDrones() { return VEHICLE_ANTI_DRONE_NET_STOPS_DRONES.get(); }
    private static final DoubleValue VEHICLE_ANTI_DRONE_NET_HORIZONTAL_PADDING = B.comment("Net reach beyond the sides.").defineInRange("vehicleAntiDroneNetHorizontalPadding", 0.5, 0.0, 4.0);
    public static double vehicleAntiDroneNetHorizontalPadding() { return VEHICLE_ANTI_DRONE_NET_HORIZONTAL_PADDING.get(); }
    private static final DoubleValue VEHICLE_ANTI_DRONE_NET_TOP_PADDING = B.comment("Net height above the roof.").defineInRange("vehicleAntiDroneNetTopPadding", 1.0, 0.0, 8.0);
    public static double vehicleAntiDroneNetTopPadding() { return VEHICLE_ANTI_DRONE_NET_TOP_PADDING.get(); }
    private static final DoubleValue VEHICLE_ANTI_DRONE_NET_OPACITY = B.comment("Net opacity.").defineInRange("vehicleAntiDroneNetOpacity", 0.8, 0.0, 1.0);
    public static double vehicleAntiDroneNetOpacity() { return VEHICLE_ANTI_DRONE_NET_OPACITY.get(); }
    static { B.pop(); }

    /**
     * Assigned once in the final static block, after every define and pop; build captures only
     * what was defined before it, so a key added after that block would be missing from the spec.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        SPEC = B.build();
    }

    /**
     * Static holder with no instances.
     */
    private AddonConfig() {
    }
}
