/*
 * Sets up the mod when the loader constructs it. SbwDroneRuntimeAccess is initialised first. Then
 * each deferred registry (blocks, items, block entities, entities, sounds, particle types) is
 * attached to the mod event bus, a common and a client config are registered, the network is set
 * up, and a fixed list of classes is subscribed to the game event bus. On a physical client, a
 * further set of client classes each get the mod event bus to hook into; none of that runs on a
 * dedicated server.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.logging.LogUtils;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.slf4j.Logger;

@Mod("sbwdroneconfig")
public class SbwDroneRangeConfig {
    public static final Logger LOGGER = LogUtils.getLogger();

    public SbwDroneRangeConfig() {
        // The mod-specific bus: registries and client inits attach here, while game events go to
        // MinecraftForge.EVENT_BUS below.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        SbwDroneRuntimeAccess.initialize();
        AddonBlocks.BLOCKS.register(modBus);
        AddonItems.ITEMS.register(modBus);
        AddonBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);
        AddonEntities.ENTITY_TYPES.register(modBus);
        AddonSounds.SOUND_EVENTS.register(modBus);
        ExplosionVfxParticles.TYPES.register(modBus);
        // Forge loads the COMMON config on both sides and the CLIENT one only on a client.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AddonConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ExplosionAudioConfig.SPEC);
        AddonNetwork.register();
        // Passing a Class rather than an instance subscribes only its static event handler
        // methods.
        MinecraftForge.EVENT_BUS.register(NetBulkPlacementServer.class);
        MinecraftForge.EVENT_BUS.register(BayraktarTb2Command.class);
        MinecraftForge.EVENT_BUS.register(NetBulkPlacementCommand.class);
        MinecraftForge.EVENT_BUS.register(VehicleAntiDroneNetSyncSystem.class);
        MinecraftForge.EVENT_BUS.register(FiberOpticLinkSystem.class);
        MinecraftForge.EVENT_BUS.register(AbandonedFiberCableManager.class);
        MinecraftForge.EVENT_BUS.register(DroneClientChunkSyncManager.class);
        MinecraftForge.EVENT_BUS.register(ExperimentalDroneClientChunkCenterSyncManager.class);
        MinecraftForge.EVENT_BUS.register(ChunkTicketManager.class);
        MinecraftForge.EVENT_BUS.register(DroneBatteryMessage.class);
        MinecraftForge.EVENT_BUS.register(DeliveryDroneCommand.class);
        MinecraftForge.EVENT_BUS.register(DroneJammerItem.class);
        // Checks the physical side, so the client-only classes below are never loaded or called on
        // a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            DroneJammerClient.init(modBus);
            CubedFpvInputClient.init(modBus);
            DeliveryCrateDeployClient.init(modBus);
            DronePayloadClient.init(modBus);
            ExplosionVfxClient.init(modBus);
            DroneAudioManager.init(modBus);
            NetBulkPlacementClient.init(modBus);
            VehicleAntiDroneNetClient.init(modBus);
            AddonClientRenderLayers.init(modBus);
            FiberCableCutClient.init(modBus);
            FiberOpticCableRenderer.init(modBus);
            AbandonedFiberCableClient.init(modBus);
            DroneFiberOpticClient.init(modBus);
            AbandonedFiberCableRenderer.init(modBus);
            AddonEntityRenderers.init(modBus);
            CubedFpvReferenceGuiOverlay.init(modBus);
            DeliveryDroneHudOverlay.init(modBus);
            FpvGogglesOverlayClient.init(modBus);
            MonitorMouseInputClient.init(modBus);
        }
    }
}
