/*
 * Draws a full-screen FPV camera HUD over the normal GUI while shouldReplaceDefaultSbwHud() holds,
 * and hides selected vanilla overlays and the first-person hand at the same time. init hooks
 * client setup on the mod bus, and setup then registers this class's static handlers on the Forge
 * bus. Each client tick first updates CubedFpvReferenceGuiTelemetry, then clears the action-bar
 * message. Each GUI frame collects a Snapshot, fits a Canvas to the screen, draws the frame, then
 * draws each text and shape group. All placement constants are design-space units that only become
 * pixels through the Canvas.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Draws the complete Cubed reference camera HUD whenever the local player is
 * viewing a CubedFPV drone (other than a delivery drone) in first person.
 * The values shown come from CubedFpvReferenceGuiTelemetry.
 */
public final class CubedFpvReferenceGuiOverlay {
    /**
     * Build tag written to the log both at client setup and on the first rendered frame, so the
     * two log lines can be matched.
     */
    public static final String GUI_BUILD_ID = "GUI-RUNTIME-B2";

    /**
     * Base text scales; each use multiplies one by layout.textScale(), so text grows and shrinks
     * with the fitted canvas.
     */
    private static final float NORMAL_TEXT = 1.16F;
    private static final float SMALL_TEXT = 1.02F;
    private static final float SPACED_TEXT = 1.28F;
    private static final float CALLSIGN_TEXT = 1.46F;

    /**
     * Positions below are in the canvas design space, not screen pixels; they pass through
     * layout.x/y (or ix/iy) before drawing.
     */
    private static final float COMPASS_CENTER_X = 550.0F;
    private static final float COMPASS_Y = 90.0F;
    private static final float COMPASS_LEFT_X = 438.0F;
    private static final float COMPASS_RIGHT_X = 672.0F;

    private static final float CALLSIGN_CENTER_X = 550.0F;
    private static final float CALLSIGN_BASELINE_Y = 146.0F;

    private static final float STATUS_X = 185.0F;
    private static final float STATUS_Y = 125.0F;

    private static final float LINK_X = 740.0F;
    private static final float LINK_Y = 90.0F;
    private static final float LINK_SPACING = 17.0F;

    private static final float SPEED_X = 190.0F;
    private static final float SPEED_Y = 280.0F;
    private static final float TELEMETRY_X = 190.0F;
    private static final float ALTITUDE_Y = 350.0F;
    private static final float ANGLE_Y = 390.0F;
    private static final float BATTERY_Y = 430.0F;
    private static final float SECONDARY_BATTERY_Y = 468.0F;

    private static final float RETICLE_X = 560.0F;
    private static final float RETICLE_Y = 314.0F;

    private static final float MODE_X = 550.0F;
    private static final float MODE_Y = 437.0F;
    private static final float SECONDARY_MODE_X = 470.0F;
    private static final float SECONDARY_MODE_Y = 476.0F;

    /**
     * ARGB colours with full alpha; outlinedRect only fills its interior when the top byte is
     * non-zero.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int SOFT_WHITE = 0xFFE8E8E8;

    /**
     * Static and never reset, so the first-frame log line appears at most once while this class
     * stays loaded.
     */
    private static boolean firstFrameLogged;

    /**
     * Matched against the string that m_135815_() returns for an overlay's id. Both "action_bar"
     * and "actionbar" are listed, so either spelling gets cancelled.
     */
    private static final Set<String> HIDDEN_OVERLAYS = Set.of(
        "crosshair", "hotbar", "selected_item_name", "item_name", "action_bar", "actionbar",
        "overlay_message", "experience_bar", "experience_level", "player_health",
        "armor_level", "food_level", "air_level", "mount_health", "jump_meter",
        "vehicle_health");

    private CubedFpvReferenceGuiOverlay() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(CubedFpvReferenceGuiOverlay::onClientSetup);
    }

    /**
     * True only when DroneClientViewContext reports an active CubedFPV drone, it is not a
     * DeliveryDroneEntity, and the local player is in its FPV view. The overlay-hiding,
     * hand-cancelling and action-bar handlers all share this check.
     */
    public static boolean shouldReplaceDefaultSbwHud() {
        Minecraft minecraft = Minecraft.m_91087_();
        CubedFpvDroneEntity drone = DroneClientViewContext.activeCubedFpvDrone(minecraft);
        return !(drone instanceof DeliveryDroneEntity)
            && DroneClientViewContext.isLocalFpvViewOf(drone);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(CubedFpvReferenceGuiOverlay.class);
        SbwDroneRangeConfig.LOGGER.info(
            "[SBW Drone Warfare] Registered Cubed FPV GUI: {}\nClass: {}",
            GUI_BUILD_ID, CubedFpvReferenceGuiOverlay.class.getName());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Restricting the work to END means telemetry updates once per tick rather than at both
        // phases.
        if (event.phase == TickEvent.Phase.END) {
            CubedFpvReferenceGuiTelemetry.onClientTick();
            suppressActionBarMessage();
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns early when either client field is null, so nothing below has to cope with a
        // missing player or level.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }

        CubedFpvReferenceGuiTelemetry.Snapshot telemetry =
            CubedFpvReferenceGuiTelemetry.collect(minecraft, event.getPartialTick());
        // A null Snapshot means no HUD this frame; the layout is not fitted and nothing is logged
        // or drawn.
        if (telemetry == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = minecraft.f_91062_;
        CubedFpvReferenceGuiLayout.Canvas layout =
            CubedFpvReferenceGuiLayout.fitToScreen(graphics);
        // Logged here, after the Snapshot check, so the log records the first frame the HUD is
        // actually drawn, together with the screen size and GUI scale at that moment.
        logFirstFrame(minecraft, graphics);
        suppressActionBarMessage();
        // The frame draws before blending is turned on; everything after it is drawn with default
        // blending on top of it.
        CubedFpvReferenceGuiFrameRenderer.render(graphics, layout);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        renderCompass(graphics, font, layout, telemetry);
        renderCallsign(graphics, font, layout, telemetry);
        renderStatus(graphics, font, layout, telemetry);
        renderLink(graphics, font, layout, telemetry);
        renderFlightTelemetry(graphics, font, layout, telemetry);
        renderMode(graphics, font, layout, telemetry);
        renderReticle(graphics, layout);
        RenderSystem.disableBlend();
        // Blend is turned off and the shader colour is set back to opaque white so later GUI
        // rendering is not left in this HUD's blend or tint state.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    @SubscribeEvent
    public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
        // Outside the drone view every overlay passes through untouched. A null overlay is skipped
        // before its id is read.
        if (!shouldReplaceDefaultSbwHud() || event.getOverlay() == null) {
            return;
        }
        suppressActionBarMessage();
        // Only the listed ids are cancelled; any other overlay still renders beneath the HUD.
        if (HIDDEN_OVERLAYS.contains(event.getOverlay().id().m_135815_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // Cancelling the hand event removes the first-person hand for the whole time the FPV view
        // is active.
        if (shouldReplaceDefaultSbwHud()) {
            event.setCanceled(true);
        }
    }

    private static void renderCompass(GuiGraphics graphics, Font font,
                                      CubedFpvReferenceGuiLayout.Canvas layout,
                                      CubedFpvReferenceGuiTelemetry.Snapshot telemetry) {
        float heading = telemetry.heading();
        // Splits the heading into a 10-degree base and a remainder. Example: heading 123.4 gives
        // base 120 and fraction 3.4; mark 120 lands at 550 + (0 - 3.4) * 2.34 = 542.04, and mark
        // 130 at 550 + 6.6 * 2.34 = 565.44. For heading -5, the base is -10, which floorMod turns
        // into the 350 mark.
        int baseHeading = (int) Math.floor(heading / 10.0F) * 10;
        float fraction = heading - baseHeading;
        float pixelsPerDegree = 2.34F;

        // Eleven marks covering about 50 degrees on each side; at fraction 0 they run from x 433
        // to 667.
        for (int slot = -5; slot <= 5; slot++) {
            int markHeading = baseHeading + slot * 10;
            float x = COMPASS_CENTER_X + (slot * 10.0F - fraction) * pixelsPerDegree;
            int normalized = Math.floorMod(markHeading, 360);
            // A mark within 9 units of the centre, which is under 3.85 degrees at 2.34 units per
            // degree, is drawn one unit wider as the mark nearest the heading.
            int markerWidth = Math.abs(x - COMPASS_CENTER_X) < 9.0F ? 3 : 2;
            // Every 30 degrees the mark is taller and drawn as a hollow major marker rather than a
            // filled dot.
            int markerHeight = normalized % 30 == 0 ? 5 : 3;
            compassMarker(graphics, layout, x, COMPASS_Y, markerWidth, markerHeight, normalized % 30 == 0);
            String label = headingLabel(normalized);
            // headingLabel returns text only at 0, 90, 180 and 270, so at most two of the eleven
            // marks carry a letter.
            if (!label.isEmpty()) {
                CubedFpvReferenceGuiTextRenderer.drawCentered(graphics, font, label,
                    layout.x(x), layout.y(COMPASS_Y + 15.0F),
                    SMALL_TEXT * layout.textScale(), WHITE, 1.0F);
            }
        }

        // The heading text sits 5 units below the letter row and is drawn even when no letter is
        // visible.
        CubedFpvReferenceGuiTextRenderer.drawCentered(graphics, font, telemetry.headingText(),
            layout.x(COMPASS_CENTER_X), layout.y(COMPASS_Y + 20.0F),
            SMALL_TEXT * layout.textScale(), WHITE, 0.9F);
    }

    private static void renderCallsign(GuiGraphics graphics, Font font,
                                       CubedFpvReferenceGuiLayout.Canvas layout,
                                       CubedFpvReferenceGuiTelemetry.Snapshot telemetry) {
        CubedFpvReferenceGuiTextRenderer.drawCentered(graphics, font, telemetry.callsign(),
            layout.x(CALLSIGN_CENTER_X), layout.y(134.0F),
            CALLSIGN_TEXT * layout.textScale(), WHITE, 1.9F);
    }

    private static void renderStatus(GuiGraphics graphics, Font font,
                                     CubedFpvReferenceGuiLayout.Canvas layout,
                                     CubedFpvReferenceGuiTelemetry.Snapshot telemetry) {
        // The arm and timer lines share one x and are 18 units apart.
        CubedFpvReferenceGuiTextRenderer.draw(graphics, font, telemetry.armText(),
            layout.x(STATUS_X), layout.y(STATUS_Y), NORMAL_TEXT * layout.textScale(), WHITE, 0.8F);
        CubedFpvReferenceGuiTextRenderer.draw(graphics, font, telemetry.timerText(),
            layout.x(STATUS_X), layout.y(STATUS_Y + 18.0F), NORMAL_TEXT * layout.textScale(), WHITE, 0.8F);
    }

    private static void renderLink(GuiGraphics graphics, Font font,
                                   CubedFpvReferenceGuiLayout.Canvas layout,
                                   CubedFpvReferenceGuiTelemetry.Snapshot telemetry) {
        int linkColor = telemetry.linkColor();
        // The bar glyph sits 22 units left of the link-quality text and shares its colour, while
        // the RSSI and latency lines below it are always white.
        renderTinySignalGlyph(graphics, layout, LINK_X - 22.0F, LINK_Y, linkColor);
        CubedFpvReferenceGuiTextRenderer.draw(graphics, font, telemetry.linkQualityText(),
            layout.x(LINK_X), layout.y(LINK_Y), NORMAL_TEXT * layout.textScale(), linkColor, 0.7F);
        CubedFpvReferenceGuiTextRenderer.draw(graphics, font, telemetry.rssiText(),
            layout.x(LINK_X), layout.y(LINK_Y + LINK_SPACING), NORMAL_TEXT * layout.textScale(), WHITE, 0.7F);
        CubedFpvReferenceGuiTextRenderer.draw(graphics, font, telemetry.latencyText(),
            layout.x(LINK_X), layout.y(LINK_Y + LINK_SPACING * 2.0F), NORMAL_TEXT * layout.textScale(), WHITE, 0.7F);
    }

    private static void renderFlightTelemetry(GuiGraphics graphics, Font font,
                                              CubedFpvReferenceGuiLayout.Canvas layout,
                                              CubedFpvReferenceGuiTelemetry.Snapshot telemetry) {
        CubedFpvReferenceGuiTextRenderer.draw(graphics, font, telemetry.speedText(),
            layout.x(SPEED_X), layout.y(SPEED_Y), NORMAL_TEXT * layout.textScale(), WHITE, 0.8F);
        CubedFpvReferenceGuiTextRenderer.draw(graphics, font, telemetry.altitudeText(),
            layout.x(TELEMETRY_X), layout.y(ALTITUDE_Y), NORMAL_TEXT * layout.textScale(), WHITE, 0.8F);
        CubedFpvReferenceGuiTextRenderer.draw(graphics, font, telemetry.angleText(),
            layout.x(TELEMETRY_X), layout.y(ANGLE_Y), NORMAL_TEXT * layout.textScale(), WHITE, 0.8F);

        // Both battery icons and both battery lines use telemetry.batteryColor(); each icon starts
        // 2 units above its text line.
        renderVerticalBattery(graphics, layout, 172.0F, BATTERY_Y - 2.0F, telemetry.batteryColor());
        CubedFpvReferenceGuiTextRenderer.draw(graphics, font, telemetry.batteryText(),
            layout.x(TELEMETRY_X), layout.y(BATTERY_Y), NORMAL_TEXT * layout.textScale(), telemetry.batteryColor(), 0.8F);

        renderVerticalBattery(graphics, layout, 172.0F, SECONDARY_BATTERY_Y - 2.0F, telemetry.batteryColor());
        CubedFpvReferenceGuiTextRenderer.draw(graphics, font, telemetry.secondaryBatteryText(),
            layout.x(TELEMETRY_X), layout.y(SECONDARY_BATTERY_Y), NORMAL_TEXT * layout.textScale(), telemetry.batteryColor(), 0.8F);
    }

    private static void renderMode(GuiGraphics graphics, Font font,
                                   CubedFpvReferenceGuiLayout.Canvas layout,
                                   CubedFpvReferenceGuiTelemetry.Snapshot telemetry) {
        CubedFpvReferenceGuiTextRenderer.drawCentered(graphics, font, telemetry.flightModeText(),
            layout.x(MODE_X), layout.y(MODE_Y), SPACED_TEXT * layout.textScale(), WHITE, 2.0F);
        CubedFpvReferenceGuiTextRenderer.drawCentered(graphics, font, telemetry.linkModeText(),
            layout.x(SECONDARY_MODE_X), layout.y(SECONDARY_MODE_Y), NORMAL_TEXT * layout.textScale(), WHITE, 1.3F);
    }

    private static void renderReticle(GuiGraphics graphics,
                                      CubedFpvReferenceGuiLayout.Canvas layout) {
        // A centre dot plus a ring of eight. The diagonal offsets of (16, 16) lie sqrt(512) ≈ 22.6
        // units out, close to the 22-unit straight offsets, so the ring looks circular.
        dot(graphics, layout, RETICLE_X, RETICLE_Y, 1.5F, 1.5F, WHITE);
        dot(graphics, layout, RETICLE_X, RETICLE_Y - 22.0F, 1.5F, 1.5F, SOFT_WHITE);
        dot(graphics, layout, RETICLE_X + 16.0F, RETICLE_Y - 16.0F, 1.5F, 1.5F, SOFT_WHITE);
        dot(graphics, layout, RETICLE_X + 22.0F, RETICLE_Y, 1.5F, 1.5F, SOFT_WHITE);
        dot(graphics, layout, RETICLE_X + 16.0F, RETICLE_Y + 16.0F, 1.5F, 1.5F, SOFT_WHITE);
        dot(graphics, layout, RETICLE_X, RETICLE_Y + 22.0F, 1.5F, 1.5F, SOFT_WHITE);
        dot(graphics, layout, RETICLE_X - 16.0F, RETICLE_Y + 16.0F, 1.5F, 1.5F, SOFT_WHITE);
        dot(graphics, layout, RETICLE_X - 22.0F, RETICLE_Y, 1.5F, 1.5F, SOFT_WHITE);
        dot(graphics, layout, RETICLE_X - 16.0F, RETICLE_Y - 16.0F, 1.5F, 1.5F, SOFT_WHITE);
    }

    private static void logFirstFrame(Minecraft minecraft, GuiGraphics graphics) {
        // The flag is set before logging, so even if logging throws, this does not run again.
        if (firstFrameLogged) return;
        firstFrameLogged = true;
        SbwDroneRangeConfig.LOGGER.info(
            "[SBW Drone Warfare] First Cubed FPV GUI frame: {}\nRenderer: {}\nScreen: {}x{}\nGUI scale: {}",
            GUI_BUILD_ID,
            CubedFpvReferenceGuiOverlay.class.getName(),
            graphics.m_280182_(), graphics.m_280206_(), minecraft.m_91268_().m_85449_());
    }

    private static void renderTinySignalGlyph(GuiGraphics graphics,
                                              CubedFpvReferenceGuiLayout.Canvas layout,
                                              float x, float y, int color) {
        float bottom = y + 12.0F;
        // Four bars 4 units apart with heights 3, 5, 7 and 9, all bottom-aligned 12 units below y.
        for (int i = 0; i < 4; i++) {
            float height = 3.0F + i * 2.0F;
            outlinedRect(graphics, layout, x + i * 4.0F, bottom - height, 2.0F, height, color);
        }
    }

    private static void renderVerticalBattery(GuiGraphics graphics,
                                              CubedFpvReferenceGuiLayout.Canvas layout,
                                              float x, float y, int color) {
        // A 4x1 terminal cap above the body. The body is an outlinedRect with a fully transparent
        // colour, so only its dark box is drawn, and a 4x7 fill goes inside it.
        rect(graphics, layout, x + 2.0F, y - 2.0F, 4.0F, 1.0F, color);
        outlinedRect(graphics, layout, x, y, 8.0F, 11.0F, 0x00000000);
        rect(graphics, layout, x + 2.0F, y + 2.0F, 4.0F, 7.0F, color);
    }

    private static void compassMarker(GuiGraphics graphics,
                                      CubedFpvReferenceGuiLayout.Canvas layout,
                                      float centerX, float centerY, float width,
                                      float height, boolean major) {
        // Minor marks reuse dot; only major marks get the hollow white outline below.
        if (!major) {
            dot(graphics, layout, centerX, centerY, width, height, SOFT_WHITE);
            return;
        }

        // Integer halving centres the box on x for any size. Example: w = 4 gives edges at x-2 and
        // x+3, and w = 3 gives x-1 and x+2. The dark 0x99000000 box extends one pixel beyond on
        // each side, and the four white strips trace its inner edge, so the middle stays dark.
        int w = layout.is(width), h = layout.is(height);
        int x = layout.ix(centerX), y = layout.iy(centerY);
        graphics.m_280509_(x - w / 2 - 1, y - h / 2 - 1, x + w / 2 + 2, y + h / 2 + 2, 0x99000000);
        graphics.m_280509_(x - w / 2, y - h / 2, x + w / 2 + 1, y - h / 2 + 1, WHITE);
        graphics.m_280509_(x - w / 2, y + h / 2, x + w / 2 + 1, y + h / 2 + 1, WHITE);
        graphics.m_280509_(x - w / 2, y - h / 2, x - w / 2 + 1, y + h / 2 + 1, WHITE);
        graphics.m_280509_(x + w / 2, y - h / 2, x + w / 2 + 1, y + h / 2 + 1, WHITE);
    }

    private static void dot(GuiGraphics graphics,
                            CubedFpvReferenceGuiLayout.Canvas layout,
                            float centerX, float centerY, float width,
                            float height, int color) {
        int w = layout.is(width), h = layout.is(height);
        int x = layout.ix(centerX), y = layout.iy(centerY);
        // Same centring arithmetic as compassMarker: a one-pixel translucent dark border first,
        // then the coloured box drawn over it.
        graphics.m_280509_(x - w / 2 - 1, y - h / 2 - 1, x + w / 2 + 2, y + h / 2 + 2, 0x99000000);
        graphics.m_280509_(x - w / 2, y - h / 2, x + w / 2 + 1, y + h / 2 + 1, color);
    }

    private static void rect(GuiGraphics graphics,
                             CubedFpvReferenceGuiLayout.Canvas layout,
                             float x, float y, float width, float height, int color) {
        // Unlike dot, the box is anchored at its top-left corner, not its centre, and gets no dark
        // border.
        int left = layout.ix(x), top = layout.iy(y);
        graphics.m_280509_(left, top, left + layout.is(width), top + layout.is(height), color);
    }

    private static void outlinedRect(GuiGraphics graphics,
                                     CubedFpvReferenceGuiLayout.Canvas layout,
                                     float x, float y, float width, float height, int color) {
        int left = layout.ix(x), top = layout.iy(y);
        int right = left + layout.is(width), bottom = top + layout.is(height);
        // The dark box reaches one pixel beyond the shape on every side, so it reads as an outline
        // around whatever interior follows.
        graphics.m_280509_(left - 1, top - 1, right + 1, bottom + 1, 0x99000000);
        // Only fill the interior when the colour is not fully transparent
        if ((color >>> 24) != 0) {
            graphics.m_280509_(left, top, right, bottom, color);
        }
    }

    private static void suppressActionBarMessage() {
        // It does nothing outside the drone view. It runs after each client tick, before each
        // overlay while the view is active, and on each HUD frame, so the clearing is reapplied at
        // all three points.
        if (shouldReplaceDefaultSbwHud()) {
            Minecraft.m_91087_().f_91065_.m_93063_(Component.m_237119_(), false);
        }
    }

    private static String three(double value) {
        // Rounds, clamps to 0..999 and zero-pads to three digits. Examples: 42.4 gives "042", -3
        // gives "000", and 1234.7 rounds to 1235 and becomes "999".
        int rounded = Math.max(0, Math.min(999, (int) Math.round(value)));
        return String.format(Locale.ROOT, "%03d", rounded);
    }

    /**
     * Normalises its input with floorMod, so a negative heading still maps to a letter: -90
     * becomes 270 and returns "E".
     */
    private static String headingLabel(int heading) {
        // Only exact multiples of 90 get a letter. Every other heading returns an empty label,
        // which renderCompass skips. The heading is the drone's yaw, and yaw 0 faces S (+Z).
        return switch (Math.floorMod(heading, 360)) {
            case 0 -> "S";
            case 90 -> "W";
            case 180 -> "N";
            case 270 -> "E";
            default -> "";
        };
    }
}
