/*
 * Keeps the client's copy of abandoned cables, filled by server sync messages and read by the
 * renderer through cables(). Calling init on the mod bus makes client setup register the class on
 * the Forge bus, and only then does the tick handler run. handleSync and the tick handler share
 * lastLevel: when the client level changes or is gone, the map is cleared, so cables from an
 * earlier level or session are not drawn.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client replica van de abandoned kabels.
 */
public final class AbandonedFiberCableClient {
    /**
     * Keyed by cable id in arrival order, and the renderer stops at its cap in that order; a
     * repeated id replaces the record but keeps its original position.
     */
    private static final Map<UUID, AbandonedFiberCableData.CableRecord> CABLES = new LinkedHashMap<>();
    private static ClientLevel lastLevel;

    private AbandonedFiberCableClient() {}

    /**
     * Registreer de client setup listener op de mod bus.
     *
     * @param modBus de mod event bus.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(AbandonedFiberCableClient::onClientSetup);
    }


    /**
     * Registreer deze klasse op de Forge event bus.
     */
    private static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(AbandonedFiberCableClient.class);
    }

    /**
     * Laad of vervang de abandoned kabelpresentatie met de servergebaseerde state.
     */
    public static void handleSync(AbandonedFiberCableSyncMessage message) {
        if (message == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level != null) {
            // Recording the level here keeps the next tick from seeing a level change and clearing
            // the cables that just arrived.
            lastLevel = level;
        }

        // A snapshot replaces everything, while an incremental message only adds or overwrites by
        // id, so it never removes cables.
        if (message.replaceAll()) {
            CABLES.clear();
        }

        for (AbandonedFiberCableData.CableRecord cable : message.cables()) {
            // A record with fewer than two points forms no segment, so it is skipped.
            if (cable == null || cable.points().size() < 2) {
                continue;
            }
            CABLES.put(cable.cableId(), cable);
        }
    }

    static Collection<AbandonedFiberCableData.CableRecord> cables() {
        return CABLES.values();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // If either checked client field is null, no level is loaded, so the replica and lastLevel
        // are reset.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            CABLES.clear();
            lastLevel = null;
            return;
        }

        if (lastLevel != minecraft.f_91073_) {
            CABLES.clear();
            lastLevel = minecraft.f_91073_;
        }
    }
}
