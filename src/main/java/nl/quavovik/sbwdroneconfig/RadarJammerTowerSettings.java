/*
 * Fixed battery numbers for the tower: capacity, per-tick charge from sky and charging station,
 * drain per active scan, and the minimum needed to operate.
 */
package nl.quavovik.sbwdroneconfig;

public final class RadarJammerTowerSettings {
    public static final int MAX_BATTERY_CAPACITY = 24000;
    public static final int SOLAR_CHARGE_RATE = 25;
    public static final int CHARGING_STATION_CHARGE_RATE = 100;
    public static final int JAMMER_ENERGY_DRAIN_RATE = 4;
    public static final int MINIMUM_ENERGY_TO_ACTIVATE = 100;

    private RadarJammerTowerSettings() {
    }
}
