/*
 * Draws a full-screen flight HUD on every post-GUI frame while the local client is viewing a
 * delivery drone. During that time it also cancels a fixed set of named overlays and the hand
 * render. init registers onClientSetup on the mod bus, and onClientSetup then registers this
 * class's static handlers on the Forge bus, so none of them fire before client setup. Each frame
 * collects an immutable Snapshot of the drone, passes it to updateSessionState to raise timed
 * notices, then to updateSmoothedVisuals to ease heading, pitch, roll, speeds and signal. The
 * render methods read both the snapshot and these smoothed statics. All state is static:
 * clearSession resets it when no local delivery view is active, and updateSessionState resets it
 * when the drone UUID changes.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * A custom camera HUD for manual Delivery Drone flights.
 *
 * <p>While the local player is flying a delivery drone this draws a full HUD
 * and hides the vanilla health, hotbar, hand and crosshair overlays.</p>
 */
public final class DeliveryDroneHudOverlay {

    /**
     * Within this class it appears only in the log line written at client setup.
     */
    static final String HUD_ID = "DELIVERY-HUD-BALANCED-A3";

    /**
     * Index 0 belongs to heading 0, and the order must match cardinalLabel's rounding of heading /
     * 45 so each label falls on its own 45° tick.
     */
    private static final String[] CARDINAL_LABELS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};

    private static final int WHITE = 0xFFEAF7F4;
    private static final int MUTED = 0xFFC1D1CD;
    private static final int GREEN = 0xFF66FF9C;
    private static final int CYAN = 0xFF85E8FF;
    private static final int AMBER = 0xFFFFC64A;
    private static final int RED = 0xFFFF5A5A;
    private static final int SHADOW = 0xB0000000;
    private static final int BACKDROP = 0x33000000;
    private static final int BACKDROP_STRONG = 0x4C000000;
    private static final int LINE_FAINT = 0x6685E8FF;
    private static final int LINE_SOFT = 0x9A85E8FF;

    /**
     * How long a notice stays visible; fadeAlpha fades it out over the last 700 ms of this window.
     */
    private static final long TRANSIENT_NOTICE_MS = 2_600L;

    /**
     * Compared with the string onRenderGuiOverlayPre reads from each overlay's id, so an overlay
     * is hidden only when that string equals one of these entries exactly.
     */
    private static final Set<String> HIDDEN_OVERLAYS = Set.of(
            "crosshair",
            "hotbar",
            "selected_item_name",
            "item_name",
            "experience_bar",
            "experience_level",
            "player_health",
            "armor_level",
            "food_level",
            "air_level",
            "mount_health",
            "jump_meter",
            "vehicle_health"
    );

    /**
     * Drone that the session fields below describe; null between sessions, and a different UUID
     * makes updateSessionState reseed everything instead of raising notices.
     */
    private static UUID sessionDroneId;
    /**
     * Previous-frame values; updateSessionState compares them with the new snapshot to detect
     * edges such as cargo being loaded or removed.
     */
    private static BlockPos lastDestination;
    private static boolean lastCargoMounted;
    private static String lastStatus = "";
    private static String transientNotice = "";
    /**
     * Wall-clock end of the current notice, compared against System.currentTimeMillis in
     * renderWarningsAndNotice.
     */
    private static long transientNoticeUntilMs;

    /**
     * When false, the next call to updateSmoothedVisuals copies the snapshot values directly, so a
     * new flight does not ease in from a stale heading or speed.
     */
    private static boolean hasSmoothedValues;
    private static float smoothedHeading;
    private static float smoothedPitch;
    private static float smoothedRoll;
    private static float smoothedSpeed;
    private static float smoothedVerticalSpeed;
    private static float smoothedSignal;

    private DeliveryDroneHudOverlay() {}

    /**
     * Only the setup listener is registered here; the Forge-bus handlers are added later in
     * onClientSetup.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(DeliveryDroneHudOverlay::onClientSetup);
    }

    /**
     * Looks up the active drone again on every call; the overlay and hand handlers both rely on
     * it.
     */
    public static boolean shouldReplaceDefaultSbwHud() {
        Minecraft minecraft = Minecraft.m_91087_();
        DeliveryDroneEntity drone = DroneClientViewContext.activeDeliveryDrone(minecraft);
        return DroneClientViewContext.isLocalDeliveryViewOf(drone);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(DeliveryDroneHudOverlay.class);
        SbwDroneRangeConfig.LOGGER.info("[SBW Drone Warfare] Registered Delivery Drone HUD {}", HUD_ID);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        DeliveryDroneEntity drone = DroneClientViewContext.activeDeliveryDrone(minecraft);
        // Outside a local delivery view, session state is wiped so the next flight starts with no
        // leftover notices or smoothing.
        if (!DroneClientViewContext.isLocalDeliveryViewOf(drone)) {
            clearSession();
            return;
        }

        // Order matters: updateSessionState may clear hasSmoothedValues for a new drone, and
        // updateSmoothedVisuals must run after it so it can seed from this same snapshot.
        Snapshot snapshot = Snapshot.collect(drone, event.getPartialTick());
        updateSessionState(drone.m_20148_(), snapshot);
        updateSmoothedVisuals(snapshot);

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = minecraft.f_91062_;
        int width = graphics.m_280182_();
        int height = graphics.m_280206_();
        // Scales with the shorter screen side, passed with the limits 10 and 24; for example, a
        // 480 px side gives 480 × 0.026 = 12.48, which rounds to 12.
        int margin = Mth.m_14045_(Math.round(Math.min(width, height) * 0.026f), 10, 24);

        // Blending is turned on for the translucent backdrop and line colours, then reset at the
        // end together with the shader colour so later GUI rendering starts from the default
        // state.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Call order sets the layering; later panels draw over earlier ones, so warnings and
        // notices come last.
        renderFrameDetails(graphics, font, width, height, margin);
        renderTitle(graphics, font, snapshot, width);
        renderHeadingCompass(graphics, font, snapshot, width);
        renderArtificialHorizon(graphics, font, snapshot, width, height);
        renderFlightStrip(graphics, font, snapshot, margin, height);
        renderPowerLinkStrip(graphics, font, snapshot, width, margin);
        renderCargoBay(graphics, font, snapshot, width, height, margin);
        renderMissionStrip(graphics, font, snapshot, width, height, margin);
        renderDestinationMarker(graphics, font, snapshot, width, height, margin);
        renderWarningsAndNotice(graphics, font, snapshot, width);

        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    @SubscribeEvent
    public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
        // The null check must come before reading the overlay id below.
        if (!shouldReplaceDefaultSbwHud() || event.getOverlay() == null) return;

        String overlayPath = event.getOverlay().id().m_135815_();
        if (HIDDEN_OVERLAYS.contains(overlayPath)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // Hides the first-person hand for as long as the drone view replaces the default HUD.
        if (shouldReplaceDefaultSbwHud()) {
            event.setCanceled(true);
        }
    }

    private static void renderFrameDetails(GuiGraphics graphics, Font font, int screenWidth, int screenHeight, int margin) {
        // Bracket arm length is the shorter side divided by 15, passed with the limits 42 and 86.
        int bracket = Mth.m_14045_(Math.min(screenWidth, screenHeight) / 15, 42, 86);
        drawCorner(graphics, margin, margin, bracket, 1, 1, LINE_FAINT);
        drawCorner(graphics, screenWidth - margin, margin, bracket, -1, 1, LINE_FAINT);
        drawCorner(graphics, margin, screenHeight - margin, bracket, 1, -1, LINE_FAINT);
        drawCorner(graphics, screenWidth - margin, screenHeight - margin, bracket, -1, -1, LINE_FAINT);

        // Plain min/max keeps the guide half-length between 110 and 210; a 1280 px width gives
        // 160, and an 800 px width gives 100, which is raised to 110.
        int guideHalf = Math.min(210, Math.max(110, screenWidth / 8));
        int centerX = screenWidth / 2;
        // The top guide pair leaves a 56 px gap around the centre under the title, while the
        // bottom pair leaves 90 px.
        graphics.m_280509_(centerX - guideHalf, 56, centerX - 28, 57, 0x3385E8FF);
        graphics.m_280509_(centerX + 28, 56, centerX + guideHalf, 57, 0x3385E8FF);
        graphics.m_280509_(centerX - guideHalf, screenHeight - 42, centerX - 45, screenHeight - 41, 0x2A85E8FF);
        graphics.m_280509_(centerX + 45, screenHeight - 42, centerX + guideHalf, screenHeight - 41, 0x2A85E8FF);

        // Offset 10 px inside the top-left bracket so the label clears the bracket arms.
        drawText(graphics, font, "CAM 01", margin + 10, margin + 8, MUTED);
        drawText(graphics, font, "LIVE", margin + 10, margin + 20, GREEN);
    }

    private static void renderTitle(GuiGraphics graphics, Font font, Snapshot snapshot, int screenWidth) {
        int centerX = screenWidth / 2;
        drawCentered(graphics, font, "DELIVERY DRONE", centerX, 8, WHITE);
        // The colour comes from statusColor, so the line turns red on SIGNAL LOST and amber on LOW
        // BATTERY.
        drawCentered(graphics, font, snapshot.status, centerX, 20, snapshot.statusColor());
        graphics.m_280509_(centerX - 54, 34, centerX - 10, 35, LINE_FAINT);
        graphics.m_280509_(centerX + 10, 34, centerX + 54, 35, LINE_FAINT);
    }

    private static void renderHeadingCompass(GuiGraphics graphics, Font font, Snapshot snapshot, int screenWidth) {
        int centerX = screenWidth / 2;
        int y = 41;
        int tapeHalf = Mth.m_14045_(screenWidth / 7, 118, 210);
        int left = centerX - tapeHalf;
        int right = centerX + tapeHalf;
        float visibleDegrees = 124f;
        // The tape spans 124° across 2 × tapeHalf pixels; a tapeHalf of 160 gives 160 / 62 ≈ 2.58
        // px per degree.
        float pixelsPerDegree = tapeHalf / (visibleDegrees / 2f);

        // Starts 75° left of the heading, snapped down to a multiple of 15; heading 100 gives
        // floor(25 / 15) × 15 = 15, so ticks run from 15 to 180.
        int startTick = ((int) Math.floor((smoothedHeading - 75f) / 15f)) * 15;
        drawBackdrop(graphics, left - 8, y - 8, tapeHalf * 2 + 16, 30, BACKDROP);
        graphics.m_280509_(left, y + 12, right, y + 13, 0x5585E8FF);

        // Twelve ticks cover 165°, more than the visible 124°, so both edges stay filled; ticks
        // more than 8 px beyond the tape are skipped.
        for (int heading = startTick; heading <= startTick + 165; heading += 15) {
            // startTick can be negative (heading 10 gives floor(-65 / 15) × 15 = -75), so the
            // label value is normalised, and -75 becomes 285.
            float displayHeading = normalizeDegrees(heading);
            float delta = Mth.m_14177_(displayHeading - smoothedHeading);
            int x = Math.round(centerX + delta * pixelsPerDegree);
            if (x < left - 8 || x > right + 8) continue;

            // Every 45° tick is major and is drawn taller with a cardinal label; the rest show a
            // three-digit heading. floorMod on the raw value matches the normalised value because
            // 360 is a multiple of 45.
            boolean major = Math.floorMod(heading, 45) == 0;
            int tickHeight = major ? 9 : 5;
            graphics.m_280509_(x, y + 12, x + 1, y + 12 + tickHeight, major ? LINE_SOFT : LINE_FAINT);
            String label = major ? cardinalLabel(displayHeading) : headingText(displayHeading);
            drawCentered(graphics, font, label, x, y, major ? WHITE : MUTED);
        }

        // These two rows form a fixed pointer under the tape centre, with the numeric heading
        // printed below it.
        graphics.m_280509_(centerX - 4, y + 24, centerX + 5, y + 25, WHITE);
        graphics.m_280509_(centerX - 2, y + 22, centerX + 3, y + 24, WHITE);
        drawCentered(graphics, font, headingText(smoothedHeading), centerX, y + 31, CYAN);

        if (snapshot.hasDestination) {
            float destinationDelta = Mth.m_14177_(snapshot.destinationBearing - smoothedHeading);
            // Passed with the tape's left and right ends as limits, so a target outside the
            // visible 124° sits on the nearer edge instead of vanishing.
            int markerX = Mth.m_14045_(Math.round(centerX + destinationDelta * pixelsPerDegree), left, right);
            drawSmallDiamond(graphics, markerX, y + 23, AMBER);
        }
    }

    private static void renderArtificialHorizon(GuiGraphics graphics, Font font, Snapshot snapshot,
                                                int screenWidth, int screenHeight) {
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        // Pitch moves the horizon 1.25 px per degree with limits of ±38 px; a pitch of 20 gives 25
        // px.
        float pitchOffset = Mth.m_14036_(smoothedPitch * 1.25f, -38f, 38f);
        float roll = Mth.m_14036_(smoothedRoll, -22f, 22f);
        // Turns cyan only when the drone has both a destination and mounted cargo.
        int color = snapshot.hasDestination && snapshot.cargoMounted ? CYAN : WHITE;

        renderCenterGridMarks(graphics, centerX, centerY);

        drawRotatedLine(graphics, centerX - 34, centerY + pitchOffset, centerX - 9, centerY + pitchOffset, roll, color);
        drawRotatedLine(graphics, centerX + 9, centerY + pitchOffset, centerX + 34, centerY + pitchOffset, roll, color);
        graphics.m_280509_(centerX - 1, centerY - 1, centerX + 2, centerY + 2, color);

        // Marks at -10, -5, 5 and 10; each sits 2.1 px per step from the horizon and is dropped
        // once it lies more than 40 px from the centre.
        for (int pitchMark = -10; pitchMark <= 10; pitchMark += 5) {
            if (pitchMark == 0) continue;
            float yOffset = pitchOffset - pitchMark * 2.1f;
            if (Math.abs(yOffset) > 40f) continue;

            // The ±10 marks are wider (14 px) and are the only ones labelled with a number.
            int halfWidth = pitchMark % 10 == 0 ? 14 : 8;
            int markColor = pitchMark > 0 ? 0x88EAF7F4 : 0x7785E8FF;
            drawRotatedLine(graphics, centerX - halfWidth, centerY + yOffset,
                    centerX - 3, centerY + yOffset, roll, markColor);
            drawRotatedLine(graphics, centerX + 3, centerY + yOffset,
                    centerX + halfWidth, centerY + yOffset, roll, markColor);
            if (Math.abs(pitchMark) == 10) {
                drawCentered(graphics, font, Integer.toString(pitchMark), centerX,
                        Math.round(centerY + yOffset) + 4, MUTED);
            }
        }

        // Uses the raw snapshot pitch, not the smoothed one, and appears only at 12° or more in
        // either direction.
        if (Math.abs(snapshot.pitchDegrees) >= 12f) {
            drawCentered(graphics, font, String.format(Locale.ROOT, "PITCH %+.0f", snapshot.pitchDegrees),
                    centerX, centerY + 47, MUTED);
        }

        // This 8 m threshold differs from status (DELIVERING at 4 m, APPROACHING at 16 m) and from
        // the mission strip heading (12 m).
        if (snapshot.hasDestination && snapshot.destinationDistance <= 8.0 && snapshot.cargoMounted) {
            graphics.m_280509_(centerX - 22, centerY + 28, centerX - 7, centerY + 29, AMBER);
            graphics.m_280509_(centerX + 7, centerY + 28, centerX + 22, centerY + 29, AMBER);
            graphics.m_280509_(centerX - 22, centerY + 28, centerX - 21, centerY + 38, AMBER);
            graphics.m_280509_(centerX + 21, centerY + 28, centerX + 22, centerY + 38, AMBER);
            drawCentered(graphics, font, "DELIVERY ZONE", centerX, centerY + 43, AMBER);
        }
    }

    private static void renderCenterGridMarks(GuiGraphics graphics, int centerX, int centerY) {
        graphics.m_280509_(centerX - 56, centerY - 28, centerX - 50, centerY - 27, 0x2B85E8FF);
        graphics.m_280509_(centerX + 50, centerY - 28, centerX + 56, centerY - 27, 0x2B85E8FF);
        graphics.m_280509_(centerX - 56, centerY + 28, centerX - 50, centerY + 29, 0x2B85E8FF);
        graphics.m_280509_(centerX + 50, centerY + 28, centerX + 56, centerY + 29, 0x2B85E8FF);

        graphics.m_280509_(centerX - 72, centerY, centerX - 64, centerY + 1, 0x2485E8FF);
        graphics.m_280509_(centerX + 64, centerY, centerX + 72, centerY + 1, 0x2485E8FF);
    }

    private static void renderFlightStrip(GuiGraphics graphics, Font font, Snapshot snapshot, int margin, int screenHeight) {
        int x = margin + 8;
        // Anchored 88 px above the bottom margin; the rows are 18 px apart while the side ticks
        // are 20 px apart.
        int y = screenHeight - margin - 88;
        int width = 94;
        drawBackdrop(graphics, x - 14, y - 9, width + 18, 86, BACKDROP);
        graphics.m_280509_(x - 8, y - 5, x - 7, y + 70, LINE_SOFT);

        for (int index = 0; index < 4; index++) {
            int tickY = y + index * 20;
            graphics.m_280509_(x - 8, tickY, x - 2, tickY + 1, LINE_FAINT);
        }

        drawText(graphics, font, "SPD", x, y, CYAN);
        drawText(graphics, font, speed(smoothedSpeed), x + 34, y, WHITE);
        drawText(graphics, font, "ALT", x, y + 18, CYAN);
        // Altitude comes straight from the snapshot, while speed, vertical speed and heading use
        // the smoothed values.
        drawText(graphics, font, Math.round(snapshot.altitudeMeters) + " m", x + 34, y + 18, WHITE);
        drawText(graphics, font, "V/S", x, y + 36, CYAN);
        // The vertical speed text is smoothed, but its colour is taken from the raw snapshot
        // value.
        drawText(graphics, font, verticalSpeed(smoothedVerticalSpeed), x + 34, y + 36, snapshot.verticalSpeedColor());
        drawText(graphics, font, "HDG", x, y + 54, CYAN);
        drawText(graphics, font, headingText(smoothedHeading), x + 34, y + 54, WHITE);
    }

    private static void renderPowerLinkStrip(GuiGraphics graphics, Font font, Snapshot snapshot, int screenWidth, int margin) {
        int width = 128;
        // Right-aligned under the top-right bracket; 26 px below the margin leaves room for the
        // CAM/LIVE labels' row.
        int x = screenWidth - margin - width;
        int y = margin + 26;
        drawBackdrop(graphics, x - 8, y - 8, width + 14, 66, BACKDROP);
        graphics.m_280509_(x - 8, y - 4, x - 7, y + 52, LINE_SOFT);

        drawText(graphics, font, "LINK", x, y, CYAN);
        // Bar count and percentage follow the smoothed signal, while the colour follows the raw
        // snapshot signal.
        renderSignalBars(graphics, x + 43, y + 9, Math.round(smoothedSignal), snapshot.signalColor());
        drawText(graphics, font, Math.round(smoothedSignal) + "%", x + 76, y, snapshot.signalColor());

        if (snapshot.hasBattery) {
            drawText(graphics, font, "POWER", x, y + 18, CYAN);
            renderBattery(graphics, x + 48, y + 20, 38, 8, snapshot.batteryPercent, snapshot.batteryColor());
            drawText(graphics, font, snapshot.batteryText, x + 91, y + 18, snapshot.batteryColor());
        }

        // Only one status word is shown, with priority offline, then fiber, then nav lock; none is
        // drawn when all three are false.
        if (snapshot.hardJammed) {
            drawText(graphics, font, "OFFLINE", x, y + 38, RED);
        } else if (snapshot.fiberActive) {
            drawText(graphics, font, "FIBER", x, y + 38, CYAN);
        } else if (snapshot.hasDestination) {
            drawText(graphics, font, "NAV LOCK", x, y + 38, GREEN);
        }
    }

    private static void renderCargoBay(GuiGraphics graphics, Font font, Snapshot snapshot,
                                       int screenWidth, int screenHeight, int margin) {
        int width = 112;
        int x = screenWidth - margin - width;
        int y = screenHeight - margin - 56;
        int color = snapshot.cargoColor();
        drawBackdrop(graphics, x - 8, y - 8, width + 14, 54, BACKDROP);
        drawText(graphics, font, "CARGO BAY", x, y, CYAN);

        // With no crate mounted, zero segments are drawn against the entity's constant crate
        // capacity rather than the snapshot capacity.
        if (!snapshot.cargoMounted) {
            drawText(graphics, font, "EMPTY", x, y + 14, MUTED);
            renderCargoSegments(graphics, x, y + 29, width - 18, 0, DeliveryDroneEntity.MOUNTED_CRATE_SLOT_CAPACITY, MUTED);
            return;
        }

        drawText(graphics, font, snapshot.cargoSlots + " / " + snapshot.cargoCapacity, x, y + 14, color);
        renderCargoSegments(graphics, x, y + 29, width - 18, snapshot.cargoSlots, snapshot.cargoCapacity, color);
    }

    private static void renderMissionStrip(GuiGraphics graphics, Font font, Snapshot snapshot,
                                           int screenWidth, int screenHeight, int margin) {
        int centerX = screenWidth / 2;
        int y = screenHeight - margin - 48;
        // Text width is at least 140 px, otherwise the screen width minus 300; longer lines are
        // cut by fit.
        int maxWidth = Math.max(140, screenWidth - 300);

        if (!snapshot.hasDestination) {
            drawBackdrop(graphics, centerX - 74, y - 4, 148, 27, BACKDROP);
            drawCentered(graphics, font, "NO DESTINATION", centerX, y, AMBER);
            drawCentered(graphics, font, "SET DELIVERY TARGET", centerX, y + 12, MUTED);
            return;
        }

        String distanceEta = meters(snapshot.destinationDistance);
        // etaText is blank without a target or below 1 m/s, and then only the distance is shown.
        if (!snapshot.etaText.isBlank()) {
            distanceEta += "  ETA " + snapshot.etaText;
        }

        // 12 m is the switch to the approach wording; for example, 10 m reads APPROACHING DELIVERY
        // ZONE.
        String headingLine = snapshot.destinationDistance <= 12.0
                ? "APPROACHING DELIVERY ZONE"
                : "DROP ZONE";
        drawBackdrop(graphics, centerX - 96, y - 7, 192, 45, BACKDROP);
        drawCentered(graphics, font, fit(font, headingLine, maxWidth), centerX, y - 1, AMBER);
        drawCentered(graphics, font, fit(font, distanceEta, maxWidth), centerX, y + 11, WHITE);

        if (snapshot.cargoMounted) {
            // The pickup-to-delivery progress line only makes sense while carrying cargo.
            renderRouteStageLine(graphics, font, centerX, y + 29, snapshot);
        }
    }

    private static void renderRouteStageLine(GuiGraphics graphics, Font font, int centerX, int y, Snapshot snapshot) {
        int left = centerX - 82;
        int right = centerX + 82;
        int dotX;

        // Matches the literal strings produced by Snapshot.status; IDLE, LOW BATTERY and SIGNAL
        // LOST fall to the default and put the dot at the pickup end.
        switch (snapshot.status) {
            case "DELIVERING" -> dotX = right - 12;
            case "APPROACHING" -> dotX = centerX + 46;
            case "EN ROUTE" -> dotX = centerX;
            default -> dotX = left + 12;
        }

        graphics.m_280509_(left + 34, y + 4, right - 44, y + 5, LINE_FAINT);
        graphics.m_280509_(dotX - 2, y + 2, dotX + 3, y + 7, snapshot.statusColor());
        drawText(graphics, font, "PICKUP", left, y, MUTED);
        drawText(graphics, font, "DELIVERY", right - font.m_92895_("DELIVERY"), y, MUTED);
    }

    private static void renderDestinationMarker(GuiGraphics graphics, Font font, Snapshot snapshot,
                                                int screenWidth, int screenHeight, int margin) {
        // The marker is shown only while carrying cargo to a set destination.
        if (!snapshot.hasDestination || !snapshot.cargoMounted) return;

        int safe = margin + 28;
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        float delta = Mth.m_14177_(snapshot.destinationBearing - smoothedHeading);
        // Maps bearing difference to screen x at 150 px per 70°; a 35° difference gives 75 px
        // right of centre.
        int x = centerX + Math.round(delta / 70f * 150f);
        // Checked before the x limits are applied so an edge arrow can show that the target lies
        // beyond the screen.
        boolean clamped = x < safe || x > screenWidth - safe;
        x = Mth.m_14045_(x, safe, screenWidth - safe);

        // Rides 100 px above centre, shifted by raw pitch limited to ±20, then kept between the
        // top and bottom HUD panels.
        int y = centerY - 100 + Math.round(Mth.m_14036_(snapshot.pitchDegrees, -20f, 20f));
        y = Mth.m_14045_(y, safe + 56, screenHeight - safe - 88);
        int color = snapshot.destinationDistance <= 16.0 ? AMBER : CYAN;
        drawSmallDiamond(graphics, x, y, color);

        if (clamped) {
            // The arrow sits on the inner side of the diamond: "<" 9 px to its right at the left
            // edge, ">" 13 px to its left at the right edge.
            drawText(graphics, font, delta < 0 ? "<" : ">", x + (delta < 0 ? 9 : -13), y - 4, color);
        }

        String label = snapshot.destinationDistance <= 16.0 ? "APPROACHING" : "DROP";
        drawCentered(graphics, font, label, x, y + 9, color);
        drawCentered(graphics, font, meters(snapshot.destinationDistance), x, y + 21, MUTED);
    }

    private static void renderWarningsAndNotice(GuiGraphics graphics, Font font, Snapshot snapshot, int screenWidth) {
        // Warnings stack downward 12 px apart from this line, so the notice always lands below any
        // active warning.
        int y = 70;

        if (snapshot.hardJammed) {
            drawCentered(graphics, font, "SIGNAL LOST", screenWidth / 2, y, RED);
            y += 12;
        } else if (snapshot.signalPercent <= 30) {
            drawCentered(graphics, font, "WEAK SIGNAL", screenWidth / 2, y, AMBER);
            y += 12;
        }

        // Warns at 20% or below and turns red at 10% or below, while status switches to LOW
        // BATTERY at 15%.
        if (snapshot.hasBattery && snapshot.batteryPercent <= 20.0) {
            drawCentered(graphics, font, "LOW POWER - RETURN ADVISED", screenWidth / 2, y,
                    snapshot.batteryPercent <= 10.0 ? RED : AMBER);
            y += 12;
        }

        long now = System.currentTimeMillis();
        // Drawn while the current time is within the notice window; fadeAlpha lowers alpha only in
        // the final 700 ms.
        if (!transientNotice.isBlank() && now <= transientNoticeUntilMs) {
            int alpha = fadeAlpha(now, transientNoticeUntilMs);
            drawCentered(graphics, font, transientNotice, screenWidth / 2, y, withAlpha(GREEN, alpha));
        }
    }

    private static void updateSessionState(UUID droneId, Snapshot snapshot) {
        long now = System.currentTimeMillis();

        // A new drone id reseeds the last-frame values and returns, so the first frame of a flight
        // never raises a notice, and the cleared hasSmoothedValues makes smoothing seed afresh.
        if (!droneId.equals(sessionDroneId)) {
            sessionDroneId = droneId;
            lastDestination = snapshot.destination;
            lastCargoMounted = snapshot.cargoMounted;
            lastStatus = snapshot.status;
            transientNotice = "";
            transientNoticeUntilMs = 0L;
            hasSmoothedValues = false;
            return;
        }

        // A change to a non-null destination triggers the notice; clearing the destination does
        // not.
        if (!sameBlockPos(lastDestination, snapshot.destination) && snapshot.hasDestination) {
            showNotice("DESTINATION SET", now);
        }

        // Cargo changes take priority over the approach notice, and because showNotice replaces
        // the text, a cargo notice in the same frame also overwrites DESTINATION SET.
        if (!lastCargoMounted && snapshot.cargoMounted) {
            showNotice("CARGO LOADED", now);
        } else if (lastCargoMounted && !snapshot.cargoMounted) {
            showNotice("DELIVERY COMPLETE", now);
        } else if (!lastStatus.equals(snapshot.status) && "APPROACHING".equals(snapshot.status)) {
            showNotice("APPROACHING DELIVERY ZONE", now);
        }

        lastDestination = snapshot.destination;
        lastCargoMounted = snapshot.cargoMounted;
        lastStatus = snapshot.status;
    }

    /**
     * Runs once per rendered frame, so each weight below is applied per frame and easing is faster
     * at higher frame rates.
     */
    private static void updateSmoothedVisuals(Snapshot snapshot) {
        if (!hasSmoothedValues) {
            smoothedHeading = snapshot.headingDegrees;
            smoothedPitch = snapshot.pitchDegrees;
            smoothedRoll = snapshot.rollDegrees;
            smoothedSpeed = (float) snapshot.speedMetersPerSecond;
            smoothedVerticalSpeed = (float) snapshot.verticalSpeed;
            smoothedSignal = snapshot.signalPercent;
            hasSmoothedValues = true;
            return;
        }

        // Heading goes through smoothAngle so the result is renormalised to 0–360; the weights are
        // 0.24 for heading, 0.22 pitch, 0.20 roll, 0.18 both speeds and 0.14 signal.
        smoothedHeading = smoothAngle(smoothedHeading, snapshot.headingDegrees, 0.24f);
        smoothedPitch = Mth.m_14179_(0.22f, smoothedPitch, snapshot.pitchDegrees);
        smoothedRoll = Mth.m_14179_(0.20f, smoothedRoll, snapshot.rollDegrees);
        smoothedSpeed = Mth.m_14179_(0.18f, smoothedSpeed, (float) snapshot.speedMetersPerSecond);
        smoothedVerticalSpeed = Mth.m_14179_(0.18f, smoothedVerticalSpeed, (float) snapshot.verticalSpeed);
        smoothedSignal = Mth.m_14179_(0.14f, smoothedSignal, snapshot.signalPercent);
    }

    private static float smoothAngle(float current, float target, float amount) {
        return normalizeDegrees(current + Mth.m_14177_(target - current) * amount);
    }

    private static void showNotice(String text, long now) {
        transientNotice = text;
        transientNoticeUntilMs = now + TRANSIENT_NOTICE_MS;
    }

    /**
     * Restores every session and smoothing field to its starting value.
     */
    private static void clearSession() {
        sessionDroneId = null;
        lastDestination = null;
        lastCargoMounted = false;
        lastStatus = "";
        transientNotice = "";
        transientNoticeUntilMs = 0L;
        hasSmoothedValues = false;
    }

    private static boolean sameBlockPos(BlockPos a, BlockPos b) {
        // Two nulls count as equal and one null never does, so a destination going from null to
        // set counts as a change.
        if (a == null || b == null) return a == b;
        return a.equals(b);
    }

    private static void renderSignalBars(GuiGraphics graphics, int x, int baselineY, int signalPercent, int color) {
        // ceil(signal / 25) gives 0 bars at 0%, 1 bar for 1–25%, and so on; 60% gives ceil(2.4) =
        // 3 bars.
        int activeBars = Mth.m_14045_((int) Math.ceil(signalPercent / 25.0), 0, 4);
        for (int index = 0; index < 4; index++) {
            // Bars are 4, 7, 10 and 13 px tall, 6 px apart, and grow upward from the baseline.
            int barHeight = 4 + index * 3;
            int barColor = index < activeBars ? color : 0x76576363;
            graphics.m_280509_(x + index * 6, baselineY - barHeight, x + index * 6 + 4, baselineY, barColor);
        }
    }

    /**
     * Draws an outline with a small nub on the right and fills the inside in proportion to
     * percent.
     */
    private static void renderBattery(GuiGraphics graphics, int x, int y, int width, int height,
                                      double percent, int color) {
        graphics.m_280509_(x, y, x + width, y + 1, MUTED);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, MUTED);
        graphics.m_280509_(x, y, x + 1, y + height, MUTED);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, MUTED);
        graphics.m_280509_(x + width, y + 2, x + width + 2, y + height - 2, MUTED);

        // The inner width is width − 3; at width 38 and 50%, 35 × 0.5 = 17.5 rounds to 18 px.
        int fillWidth = Mth.m_14045_(Math.round((width - 3) * ((float) percent / 100.0f)), 0, width - 3);
        if (fillWidth > 0) {
            graphics.m_280509_(x + 2, y + 2, x + 2 + fillWidth, y + height - 2, color);
        }
    }

    private static void renderCargoSegments(GuiGraphics graphics, int x, int y, int width,
                                            int occupied, int capacity, int color) {
        int segments = 9;
        int gap = 2;
        // Nine segments with 2 px gaps; a width of 94 gives (94 − 16) / 9 = 8 px per segment, and
        // never less than 4.
        int segmentWidth = Math.max(4, (width - (segments - 1) * gap) / segments);
        // Rounding up lights at least one segment for any cargo (1 of 27 gives ceil(0.33) = 1); a
        // capacity of zero or less lights none and avoids dividing by zero.
        int active = capacity <= 0 ? 0
                : Mth.m_14045_((int) Math.ceil(occupied / (double) capacity * segments), 0, segments);

        for (int index = 0; index < segments; index++) {
            int sx = x + index * (segmentWidth + gap);
            int segmentColor = index < active ? color : 0x66576363;
            graphics.m_280509_(sx, y, sx + segmentWidth, y + 5, segmentColor);
        }
    }

    /**
     * directionX and directionY of ±1 choose which way the two arms leave the corner point;
     * min/max keep the coordinates ordered whatever the sign, and each arm is 2 px thick.
     */
    private static void drawCorner(GuiGraphics graphics, int x, int y, int length,
                                   int directionX, int directionY, int color) {
        int horizontalEnd = x + length * directionX;
        int verticalEnd = y + length * directionY;
        graphics.m_280509_(Math.min(x, horizontalEnd), y - 1, Math.max(x, horizontalEnd), y + 1, color);
        graphics.m_280509_(x - 1, Math.min(y, verticalEnd), x + 1, Math.max(y, verticalEnd), color);
    }

    /**
     * Five rows widening to 9 px at the middle, then a dark vertical stripe over the centre.
     */
    private static void drawSmallDiamond(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x, y - 5, x + 1, y - 4, color);
        graphics.m_280509_(x - 2, y - 3, x + 3, y - 2, color);
        graphics.m_280509_(x - 4, y - 1, x + 5, y, color);
        graphics.m_280509_(x - 2, y + 1, x + 3, y + 2, color);
        graphics.m_280509_(x, y + 3, x + 1, y + 4, color);
        graphics.m_280509_(x, y - 2, x + 1, y + 2, 0xAA000000);
    }

    /**
     * Rotates both endpoints about the segment's own midpoint, so each horizon half tilts in place
     * rather than around the screen centre.
     */
    private static void drawRotatedLine(GuiGraphics graphics, float x1, float y1, float x2, float y2,
                                        float degrees, int color) {
        float centerX = (x1 + x2) * 0.5f;
        float centerY = (y1 + y2) * 0.5f;
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);

        float rx1 = centerX + (x1 - centerX) * cos - (y1 - centerY) * sin;
        float ry1 = centerY + (x1 - centerX) * sin + (y1 - centerY) * cos;
        float rx2 = centerX + (x2 - centerX) * cos - (y2 - centerY) * sin;
        float ry2 = centerY + (x2 - centerX) * sin + (y2 - centerY) * cos;
        drawLine(graphics, rx1, ry1, rx2, ry2, color);
    }

    private static void drawLine(GuiGraphics graphics, float x1, float y1, float x2, float y2, int color) {
        // One step per pixel along the longer axis; the loop includes both endpoints, and steps is
        // at least 1, so a zero-length line still draws.
        int steps = Math.max(1, Math.round(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1))));
        for (int index = 0; index <= steps; index++) {
            float t = index / (float) steps;
            int x = Math.round(Mth.m_14179_(t, x1, x2));
            int y = Math.round(Mth.m_14179_(t, y1, y2));
            graphics.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    private static void drawText(GuiGraphics graphics, Font font, String text, int x, int y, int color) {
        // The shadow copy, offset by 1 px, is drawn first so the coloured text lands on top of it.
        graphics.m_280056_(font, text, x + 1, y + 1, SHADOW, false);
        graphics.m_280056_(font, text, x, y, color, false);
    }

    private static void drawCentered(GuiGraphics graphics, Font font, String text, int centerX, int y, int color) {
        // Centring uses integer half-width, so odd widths sit half a pixel left.
        drawText(graphics, font, text, centerX - font.m_92895_(text) / 2, y, color);
    }

    private static void drawBackdrop(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.m_280509_(x, y, x + width, y + height, color);
    }

    /**
     * Removes characters from the end until the text plus "..." fits; if even "..." alone is too
     * wide, the loop reaches 0 and only "..." is returned.
     */
    private static String fit(Font font, String text, int maxWidth) {
        if (font.m_92895_(text) <= maxWidth) return text;
        String suffix = "...";
        int end = text.length();
        while (end > 0 && font.m_92895_(text.substring(0, end) + suffix) > maxWidth) {
            end--;
        }
        return text.substring(0, Math.max(0, end)) + suffix;
    }

    private static String speed(double value) {
        // Negative inputs show as 0.0; verticalSpeed below always prints a sign instead.
        return String.format(Locale.ROOT, "%.1f m/s", Math.max(0.0, value));
    }

    private static String verticalSpeed(double value) {
        return String.format(Locale.ROOT, "%+.1f", value);
    }

    private static String meters(double value) {
        return String.format(Locale.ROOT, "%.0f m", Math.max(0.0, value));
    }

    private static String headingText(float value) {
        // Rounds before wrapping, so 359.6 becomes 360 and prints as "000"; values are zero-padded
        // to three digits.
        return String.format(Locale.ROOT, "%03d", Math.floorMod(Math.round(value), 360));
    }

    private static String cardinalLabel(float heading) {
        // Each label covers the 45° sector nearest its direction, in clockwise order starting at
        // S (yaw 0 faces +Z). 350/45 = 7.78 rounds to 8, which wraps to index 0 (S). 100/45 rounds to 2 (W).
        int index = Math.floorMod(Math.round(heading / 45f), CARDINAL_LABELS.length);
        return CARDINAL_LABELS[index];
    }

    private static String eta(double distanceMeters, double speedMetersPerSecond) {
        // A NaN distance (no target) or a speed under 1 m/s gives an empty string, which the
        // mission strip treats as "no ETA".
        if (Double.isNaN(distanceMeters) || speedMetersPerSecond < 1.0) return "";
        // Seconds are rounded up with an upper limit of 5999, which prints as 99:59; 130 m at 4
        // m/s gives ceil(32.5) = 33, shown as "00:33".
        int seconds = Mth.m_14045_((int) Math.ceil(distanceMeters / speedMetersPerSecond), 0, 5999);
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static int fadeAlpha(long now, long endTime) {
        long remaining = Math.max(0L, endTime - now);
        // Fully opaque until the last 700 ms, then linear; 350 ms left gives round(127.5) = 128.
        if (remaining >= 700L) return 255;
        return Mth.m_14045_(Math.round(255f * (remaining / 700f)), 0, 255);
    }

    private static int withAlpha(int color, int alpha) {
        int safeAlpha = Mth.m_14045_(alpha, 0, 255);
        // Replaces only the top byte of the colour and keeps its RGB.
        return (color & 0x00FFFFFF) | (safeAlpha << 24);
    }

    private static float normalizeDegrees(float degrees) {
        // Handles negative input, so -75 gives 285 and 370 gives 10; the result lies in 0 to under
        // 360.
        return (float) ((degrees % 360.0 + 360.0) % 360.0);
    }

    /**
     * Immutable data model produced from the currently active local Delivery Drone.
     */
    private record Snapshot(boolean cargoMounted, int cargoSlots, int cargoCapacity,
                            BlockPos destination, boolean hasDestination,
                            double destinationDistance, float destinationBearing,
                            float headingDegrees, float pitchDegrees, float rollDegrees,
                            double speedMetersPerSecond, double altitudeMeters, double verticalSpeed,
                            boolean hasBattery, double batteryPercent, String batteryText,
                            int signalPercent, boolean hardJammed, boolean fiberActive,
                            String status, String etaText) {

        static Snapshot collect(DeliveryDroneEntity drone, float partialTick) {
            Vec3 velocity = drone.m_20184_();
            BlockPos target = drone.getSyncedDeliveryTarget();
            boolean hasTarget = target != null;
            // Distance is measured to the centre of the target block and is NaN without a target,
            // which eta and the later comparisons rely on.
            double distance = hasTarget
                    ? Math.sqrt(drone.m_20275_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5))
                    : Double.NaN;

            float heading = normalizeDegrees(Mth.m_14189_(partialTick, drone.f_19859_, drone.m_146908_()));
            // Pitch is limited to ±45 before it is used anywhere in the HUD.
            float pitch = Mth.m_14036_(Mth.m_14189_(partialTick, drone.f_19860_, drone.m_146909_()), -45f, 45f);
            // The bank shown on the horizon comes from the difference between the drone's two yaw
            // values times -3.8, limited to ±18; a 2° difference gives 7.6 in magnitude.
            float yawRateBank = Mth.m_14036_(-Mth.m_14177_(drone.m_146908_() - drone.f_19859_) * 3.8f, -18f, 18f);

            // With no target, bearing equals heading, so any bearing difference is zero.
            float bearing = hasTarget
                    ? bearingTo(drone.m_20182_(), target)
                    : heading;

            // Uses the first and third velocity components; the factor 20 converts per-tick
            // movement to per second at 20 ticks per second.
            double horizontalSpeed = Math.sqrt(velocity.f_82479_ * velocity.f_82479_
                    + velocity.f_82481_ * velocity.f_82481_) * 20.0;
            double altitude = Math.max(0.0, drone.m_20186_());
            double battery = DroneEnergyClient.getBatteryPercentFor(drone.m_20148_());
            // A NaN battery value means no battery data, which hides the power row and its
            // warnings.
            boolean hasBattery = !Double.isNaN(battery);

            // Signal is (1 − jam progress) × 100, rounded, with limits 0 and 100; a progress of
            // 0.35 gives 65.
            int signal = Mth.m_14045_(Math.round((1.0f - DroneJamOverlayClient.getJamProgressFor(drone.m_20148_())) * 100f), 0, 100);
            boolean hardJammed = DroneJamOverlayClient.isHardJammed(drone.m_20148_());
            boolean fiber = DroneFiberOpticClient.isFiberHudActiveFor(drone.m_20148_());
            boolean cargoMounted = drone.hasMountedExtractionCrate();
            int occupiedSlots = drone.getMountedCargoOccupiedSlots();

            String status = status(cargoMounted, hasTarget, distance, hasBattery, battery, hardJammed);

            return new Snapshot(cargoMounted, occupiedSlots, drone.getMountedCargoSlotCapacity(),
                    target, hasTarget, distance, bearing, heading, pitch, yawRateBank,
                    horizontalSpeed, altitude, velocity.f_82480_ * 20.0,
                    hasBattery, battery, hasBattery ? Math.round(battery) + "%" : "",
                    signal, hardJammed, fiber, status, eta(distance, horizontalSpeed));
        }

        /**
         * Priority runs signal lost, then low battery (15% or below), then the distance stages,
         * which apply only with both a target and cargo; 10 m with cargo gives APPROACHING.
         */
        private static String status(boolean cargoMounted, boolean hasTarget, double distance,
                                     boolean hasBattery, double battery, boolean hardJammed) {
            if (hardJammed) return "SIGNAL LOST";
            if (hasBattery && battery <= 15.0) return "LOW BATTERY";
            if (hasTarget && cargoMounted) {
                if (distance <= 4.0) return "DELIVERING";
                if (distance <= 16.0) return "APPROACHING";
                return "EN ROUTE";
            }
            return "IDLE";
        }

        /**
         * atan2(-dx, dz) gives 0 for a target toward +Z and 90 for one toward −X, matching the
         * heading convention of the compass labels.
         */
        private static float bearingTo(Vec3 origin, BlockPos target) {
            double dx = (target.m_123341_() + 0.5) - origin.f_82479_;
            double dz = (target.m_123343_() + 0.5) - origin.f_82481_;
            return normalizeDegrees((float) Math.toDegrees(Math.atan2(-dx, dz)));
        }

        int cargoColor() {
            if (!cargoMounted) return MUTED;
            // Turns amber once the occupied slots reach capacity.
            return cargoSlots >= cargoCapacity ? AMBER : GREEN;
        }

        int batteryColor() {
            if (!hasBattery) return MUTED;
            // Red at 15% or below, amber up to 30%, green above that.
            if (batteryPercent <= 15.0) return RED;
            if (batteryPercent <= 30.0) return AMBER;
            return GREEN;
        }

        int signalColor() {
            // A hard jam forces red whatever the percentage; otherwise red at 15 or below, amber
            // up to 45.
            if (hardJammed || signalPercent <= 15) return RED;
            if (signalPercent <= 45) return AMBER;
            return GREEN;
        }

        int statusColor() {
            if ("SIGNAL LOST".equals(status)) return RED;
            if ("LOW BATTERY".equals(status)) return AMBER;
            // IDLE and any other status fall through to cyan.
            if ("EN ROUTE".equals(status) || "APPROACHING".equals(status) || "DELIVERING".equals(status)) return GREEN;
            return CYAN;
        }

        int verticalSpeedColor() {
            // Speeds under 0.15 m/s either way count as level flight and are shown muted.
            if (Math.abs(verticalSpeed) < 0.15) return MUTED;
            return verticalSpeed > 0.0 ? GREEN : AMBER;
        }
    }
}
