/*
 * Constant identifier and display-name strings for one drone type; never instantiated.
 */
package nl.quavovik.sbwdroneconfig;

public final class HeavyBomberDroneDefinition {
    public static final String ID = "heavy_bomber_drone";
    public static final String DISPLAY_NAME = "Heavy Bomber Drone";

    private HeavyBomberDroneDefinition() {
    }
}
