/*
 * A GeckoLib model that returns fixed geo and texture ids in the mod namespace for every Cubed FPV
 * drone. The animation id comes from DeliveryDroneDefinition.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

/** The Cubed FPV drone's GeckoLib model; its animation file is the one the delivery drone shares. */
public class CubedFpvDroneModel extends GeoModel<CubedFpvDroneEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("sbwdroneconfig", "geo/cubed_fpv_drone.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("sbwdroneconfig", "textures/entity/cubed_fpv_drone.png");

    @Override
    public ResourceLocation getModelResource(CubedFpvDroneEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(CubedFpvDroneEntity animatable) {
        return TEXTURE;
    }

    /**
     * This returns the same value as DeliveryDroneModel's animation lookup, so changing it in the
     * definition alters both drones.
     */
    @Override
    public ResourceLocation getAnimationResource(CubedFpvDroneEntity animatable) {
        return DeliveryDroneDefinition.animation();
    }
}
