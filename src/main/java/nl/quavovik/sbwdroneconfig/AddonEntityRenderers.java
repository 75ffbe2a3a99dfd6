/*
 * Hooks addon client rendering into the mod event bus. init adds two listeners: one binds a
 * renderer constructor to each of the eight addon entity types, and the other handles extra model
 * registration but adds none.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public final class AddonEntityRenderers {
    private AddonEntityRenderers() {
    }

    /**
     * init has to be called before the bus posts these registration events, or neither listener
     * ever fires.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(AddonEntityRenderers::registerEntityRenderers);
        modBus.addListener(AddonEntityRenderers::registerAdditionalModels);
    }

    /**
     * Each renderer is given as a constructor reference, which the event builds when it creates
     * the renderer. An addon entity type left out of this list gets no renderer on the client.
     */
    private static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(AddonEntities.CUBED_FPV_DRONE.get(), CubedFpvDroneRenderer::new);
        event.registerEntityRenderer(AddonEntities.LUCAS_DRONE.get(), LucasDroneRenderer::new);
        event.registerEntityRenderer(AddonEntities.DELIVERY_DRONE.get(), DeliveryDroneRenderer::new);
        event.registerEntityRenderer(AddonEntities.GLIDE_BOMB.get(), GlideBombRenderer::new);
        event.registerEntityRenderer(AddonEntities.GERANIUM_2.get(), Geranium2Renderer::new);
        event.registerEntityRenderer(AddonEntities.HEAVY_BOMBER_DRONE.get(), HeavyBomberDroneRenderer::new);
        event.registerEntityRenderer(AddonEntities.UKRAINIAN_BAYRAKTAR_TB2.get(), BayraktarTb2Renderer::new);
        event.registerEntityRenderer(AddonEntities.ANTI_VEHICLE_MORTAR_PAYLOAD.get(), AntiVehicleMortarPayloadRenderer::new);
    }

    private static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // No additional models are registered.
    }
}
