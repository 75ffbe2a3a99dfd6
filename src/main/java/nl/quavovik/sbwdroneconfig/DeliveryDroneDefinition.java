/*
 * Holds the fixed id, display name and resource locations for the delivery drone's model, texture
 * and animation, exposed through plain accessors.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.resources.ResourceLocation;

public final class DeliveryDroneDefinition {
    public static final String ID = "delivery_drone";
    public static final String DISPLAY_NAME = "Delivery Drone";

    private static final ResourceLocation MODEL = new ResourceLocation("sbwdroneconfig", "geo/delivery_drone.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("sbwdroneconfig", "textures/entity/delivery_drone.png");
    /**
     * The animation points at the FPV drone's animation file, while model and texture use
     * delivery-drone files.
     */
    private static final ResourceLocation ANIMATION = new ResourceLocation("sbwdroneconfig", "animations/fpv_drone.animation.json");

    private DeliveryDroneDefinition() {
    }

    public static ResourceLocation model() {
        return MODEL;
    }

    public static ResourceLocation texture() {
        return TEXTURE;
    }

    public static ResourceLocation animation() {
        return ANIMATION;
    }
}
