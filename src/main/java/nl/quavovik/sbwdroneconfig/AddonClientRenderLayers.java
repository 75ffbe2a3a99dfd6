/*
 * Sets the client render layer for the three anti-drone net blocks during client setup, using a
 * listener that init registers on the mod event bus.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class AddonClientRenderLayers {
    private AddonClientRenderLayers() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(AddonClientRenderLayers::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // The layer changes go through enqueueWork so they run as queued main-thread work after
        // setup; all three net variants get the same RenderType.
        event.enqueueWork(() -> {
            ItemBlockRenderTypes.setRenderLayer(AddonBlocks.ANTI_DRONE_NET.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(AddonBlocks.ANTI_DRONE_NET_CARPET.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(AddonBlocks.ANTI_DRONE_NET_PANEL.get(), RenderType.m_110463_());
        });
    }
}
