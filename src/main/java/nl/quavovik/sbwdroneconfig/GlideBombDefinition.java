/*
 * Constants naming the glide bomb's identifier and display name; the private constructor prevents
 * instantiation.
 */
package nl.quavovik.sbwdroneconfig;

public final class GlideBombDefinition {
    public static final String ID = "glide_bomb";
    public static final String DISPLAY_NAME = "Glide Bomb";

    private GlideBombDefinition() {
    }
}
