/*
 * Each lookup ignores the entity and delegates to DeliveryDroneDefinition, so every delivery drone
 * draws with the same three assets.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.model.GeoModel;

/** The delivery drone's GeckoLib model, with the asset ids of DeliveryDroneDefinition. */
public class DeliveryDroneModel extends GeoModel<DeliveryDroneEntity> {
    @Override
    public ResourceLocation getModelResource(DeliveryDroneEntity animatable) {
        return DeliveryDroneDefinition.model();
    }

    @Override
    public ResourceLocation getTextureResource(DeliveryDroneEntity animatable) {
        return DeliveryDroneDefinition.texture();
    }

    /**
     * CubedFpvDroneModel also uses this animation id.
     */
    @Override
    public ResourceLocation getAnimationResource(DeliveryDroneEntity animatable) {
        return DeliveryDroneDefinition.animation();
    }
}
