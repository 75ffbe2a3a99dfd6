package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client key handling for dropping a mortar payload from the drone the player controls.
 */
public final class DronePayloadClient {
    private static final KeyMapping DROP_MORTAR_PAYLOAD = new KeyMapping(
        "key.sbwdroneconfig.drop_mortar_payload",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_H,
        "key.categories.sbwdroneconfig"
    );
    /**
     * The cooldown is counted in client ticks, between payload requests.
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
        // The game-bus tick handler is only registered once client setup runs.
        NeoForge.EVENT_BUS.register(DronePayloadClient.class);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(DROP_MORTAR_PAYLOAD);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Counts down before the player check, so the cooldown still expires while no player
        // exists.
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }

        // Drains every queued press so none carry over. At most one request is sent per cooldown,
        // and only while a drone is controlled.
        while (DROP_MORTAR_PAYLOAD.consumeClick()) {
            if (cooldownTicks <= 0 && DroneSpotlightClient.getControlledDroneUuid(player) != null) {
                AddonNetwork.dropMortarPayload();
                cooldownTicks = CLIENT_COOLDOWN_TICKS;
            }
        }
    }
}
