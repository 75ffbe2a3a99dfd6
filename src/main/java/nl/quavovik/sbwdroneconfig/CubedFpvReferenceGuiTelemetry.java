/*
 * Builds the values an FPV-style display shows for the locally viewed cubed FPV drone.
 * onClientTick keeps a per-drone tick counter in two static fields. collect reads that counter
 * together with the drone's motion, rotation, battery, jam and fiber state into an immutable
 * Snapshot. Snapshot's methods turn those raw values into fixed-width text and warning colours
 * from CubedFpvReferenceGuiTextRenderer. Both entry points skip delivery drones and views that are
 * not the local FPV view.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

final class CubedFpvReferenceGuiTelemetry {
    /**
     * Written only by onClientTick and read by collect for the flight timer; the id records which
     * drone the count belongs to.
     */
    private static UUID sessionDroneId;
    private static int sessionTicks;

    private CubedFpvReferenceGuiTelemetry() {
    }

    /**
     * Adds one per call while the same drone is viewed. Leaving the view clears both fields, so
     * the timer restarts from zero on return.
     */
    static void onClientTick() {
        Minecraft minecraft = Minecraft.m_91087_();
        CubedFpvDroneEntity drone = DroneClientViewContext.activeCubedFpvDrone(minecraft);
        if (drone instanceof DeliveryDroneEntity || !DroneClientViewContext.isLocalFpvViewOf(drone)) {
            sessionDroneId = null;
            sessionTicks = 0;
            return;
        }

        UUID droneId = drone.m_20148_();
        // A different drone id restarts the count, so time never carries over between drones; the
        // increment below makes the first tick count as 1.
        if (!droneId.equals(sessionDroneId)) {
            sessionDroneId = droneId;
            sessionTicks = 0;
        }
        sessionTicks++;
    }

    /**
     * Returns null under the same exclusion as onClientTick, so callers must check for it.
     * Position and angles are interpolated with partialTick, while velocity is the current
     * per-tick value.
     */
    static Snapshot collect(Minecraft minecraft, float partialTick) {
        CubedFpvDroneEntity drone = DroneClientViewContext.activeCubedFpvDrone(minecraft);
        if (drone instanceof DeliveryDroneEntity || !DroneClientViewContext.isLocalFpvViewOf(drone)) {
            return null;
        }

        Vec3 velocity = drone.m_20184_();
        Vec3 position = drone.m_20318_(partialTick);
        // Vertical motion is ignored; the horizontal magnitude is multiplied by 72, e.g. 0.5
        // blocks per tick becomes 36.
        double horizontalSpeed = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_) * 72.0;
        float heading = normalizeDegrees(Mth.m_14189_(partialTick, drone.f_19859_, drone.m_146908_()));
        float cameraAngle = Mth.m_14189_(partialTick, drone.f_19860_, drone.m_146909_());
        boolean fiberActive = DroneFiberOpticClient.isFiberHudActiveFor(drone.m_20148_());
        double batteryVoltage = DroneEnergyClient.getBatteryVoltageFor(drone.m_20148_());
        double batteryPercent = DroneEnergyClient.getBatteryPercentFor(drone.m_20148_());
        float jamProgress = DroneJamOverlayClient.getJamProgressFor(drone.m_20148_());
        // Link quality is the inverse of jam progress as a percent, clamped to 0..100; e.g. jam
        // progress 0.3 gives 70.
        int linkQuality = Mth.m_14045_(Math.round((1.0F - jamProgress) * 100.0F), 0, 100);
        boolean hardJammed = DroneJamOverlayClient.isHardJammed(drone.m_20148_());
        String callsign = drone.m_8077_() ? spacedCallsign(drone.m_7755_().getString()) : "C U B E D   F P V";
        // Ticks become whole seconds by integer division by 20, e.g. 1250 ticks gives 62 seconds
        // and later "TMR 01:02".
        return new Snapshot(drone.m_20148_(), heading, drone.engineRunning(), Math.max(0, sessionTicks / 20),
            horizontalSpeed, position.f_82480_, cameraAngle, batteryVoltage, batteryPercent, fiberActive, linkQuality,
            hardJammed, CubedFpvDroneRenderer.hasMountedPayload(drone), callsign);
    }

    /**
     * Adding 360 before the second modulo pulls negatives into range, e.g. -90 becomes 270 and 450
     * becomes 90.
     */
    private static float normalizeDegrees(float degrees) {
        return (float)(((degrees % 360.0D) + 360.0D) % 360.0D);
    }

    /**
     * Trims, upper-cases and keeps at most 16 characters, then puts one space between letters and
     * three for each whitespace; e.g. "alpha 1" becomes "A L P H A   1", the same layout as the
     * default. Null or blank input falls back to the default.
     */
    private static String spacedCallsign(String value) {
        String compact = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        if (compact.isBlank()) {
            return "C U B E D   F P V";
        }
        compact = compact.length() > 16 ? compact.substring(0, 16) : compact;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < compact.length(); i++) {
            char ch = compact.charAt(i);
            if (Character.isWhitespace(ch)) {
                out.append("   ");
            } else {
                if (!out.isEmpty() && out.charAt(out.length() - 1) != ' ') {
                    out.append(' ');
                }
                out.append(ch);
            }
        }
        return out.toString();
    }

    /**
     * Raw values are kept unformatted; NaN in a battery field means no reading and selects
     * placeholder text.
     */
    record Snapshot(UUID droneId, float heading, boolean armed, int sessionSeconds, double horizontalSpeed,
        double altitude, double cameraAngle, double batteryVoltage, double batteryPercent, boolean fiberActive,
        int linkQuality, boolean hardJammed, boolean payloadMounted, String callsign) {

        boolean hasBatteryVoltage() {
            return !Double.isNaN(this.batteryVoltage);
        }

        boolean hasBatteryPercent() {
            return !Double.isNaN(this.batteryPercent);
        }

        String armText() {
            return this.armed ? "ARM 1" : "ARM 0";
        }

        String timerText() {
            int minutes = this.sessionSeconds / 60;
            int seconds = this.sessionSeconds % 60;
            return String.format(Locale.ROOT, "TMR %02d:%02d", minutes, seconds);
        }

        /**
         * Rounds to the nearest degree and wraps again, so 359.6 displays as "000" rather than
         * "360".
         */
        String headingText() {
            double normalizedHeading = ((this.heading % 360.0D) + 360.0D) % 360.0D;
            int displayHeading = (int)Math.floor(normalizedHeading + 0.5D) % 360;
            return String.format(Locale.ROOT, "%03d", displayHeading);
        }

        String speedText() {
            // Speed and altitude are rounded and clamped to 0..999 to stay three digits; a
            // negative altitude shows "H 000".
            return String.format(Locale.ROOT, "S %03d", Mth.m_14045_((int)Math.round(this.horizontalSpeed), 0, 999));
        }

        String altitudeText() {
            return String.format(Locale.ROOT, "H %03d", Mth.m_14045_((int)Math.round(this.altitude), 0, 999));
        }

        String angleText() {
            return String.format(Locale.ROOT, "A %.1f\u00b0", this.cameraAngle);
        }

        String batteryText() {
            return this.hasBatteryVoltage() ? String.format(Locale.ROOT, "%.1fV", this.batteryVoltage) : "--.-V";
        }

        String secondaryBatteryText() {
            return this.hasBatteryPercent()
                ? String.format(Locale.ROOT, "%02d%%", Mth.m_14045_((int)Math.round(this.batteryPercent), 0, 100))
                : "--%";
        }

        /**
         * At most 14.2 V is critical, at most 14.7 V caution, anything higher white.
         */
        int batteryColor() {
            if (!this.hasBatteryVoltage()) {
                return CubedFpvReferenceGuiTextRenderer.WHITE;
            }
            if (this.batteryVoltage <= 14.2) {
                return CubedFpvReferenceGuiTextRenderer.CRITICAL;
            }
            return this.batteryVoltage <= 14.7 ? CubedFpvReferenceGuiTextRenderer.CAUTION
                : CubedFpvReferenceGuiTextRenderer.WHITE;
        }

        String linkModeText() {
            return this.fiberActive ? "F I B E R" : "W I R E L E S S";
        }

        String linkQualityText() {
            return String.format(Locale.ROOT, "LQ %03d", this.linkQuality);
        }

        String rssiText() {
            return this.fiberActive ? "FIBER" : "RSSI --";
        }

        String latencyText() {
            return "LAT --";
        }

        int linkColor() {
            // A hard jam forces the critical colour whatever the quality; otherwise at most 15 is
            // critical and at most 45 caution.
            if (this.hardJammed || this.linkQuality <= 15) {
                return CubedFpvReferenceGuiTextRenderer.CRITICAL;
            }
            return this.linkQuality <= 45 ? CubedFpvReferenceGuiTextRenderer.CAUTION
                : CubedFpvReferenceGuiTextRenderer.WHITE;
        }

        String flightModeText() {
            return "A C R O";
        }

        String payloadText() {
            // An empty string draws nothing, because the text renderer returns early on empty
            // text.
            return this.payloadMounted ? "P A Y L O A D" : "";
        }
    }
}
