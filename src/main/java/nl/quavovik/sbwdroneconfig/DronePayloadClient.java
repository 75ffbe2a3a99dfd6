/*
 * Binds a key, H by default, that asks to drop a mortar payload from a linked drone, throttled by
 * a tick cooldown. init adds two mod-bus listeners: one registers the key, and client setup
 * registers this class's static tick handler on the Forge bus. Each end-of-tick pass first counts
 * the cooldown down, then drains the key's queued presses. A press sends only when the cooldown is
 * zero and a linked drone UUID is found.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class DronePayloadClient {
    private static final KeyMapping DROP_MORTAR_PAYLOAD = new KeyMapping(
        "key.sbwdroneconfig.drop_mortar_payload",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_H,
        "key.categories.sbwdroneconfig"
    );
    /**
     * After a send at tick N, the next can go at tick N+8, because that tick's decrement reaches
     * zero before presses are read.
     */
    private static final int CLIENT_COOLDOWN_TICKS = 8;

    private static int cooldownTicks;

    private DronePayloadClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(DronePayloadClient::onClientSetup);
        modBus.addListener(DronePayloadClient::onRegisterKeyMappings);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(DronePayloadClient.class);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(DROP_MORTAR_PAYLOAD);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handling only the END phase keeps the cooldown to one decrement per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        // Every queued press is drained here, so presses made during the cooldown or with no
        // linked drone are used up, not kept for later.
        while (DROP_MORTAR_PAYLOAD.m_90859_()) {
            if (cooldownTicks <= 0 && SbwCompat.getLinkedDroneUuid(SbwCompat.getActiveLinkedMonitor(player)) != null) {
                AddonNetwork.dropMortarPayload();
                cooldownTicks = CLIENT_COOLDOWN_TICKS;
            }
        }
    }
}
