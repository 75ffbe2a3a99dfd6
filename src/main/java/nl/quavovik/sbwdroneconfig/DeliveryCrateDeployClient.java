/*
 * Binds two client keys, by default Y and U, to sending delivery-crate deploy and pickup requests.
 * init hooks client setup and key registration on the mod bus. Client setup then registers this
 * class on the Forge event bus so onClientTick runs, and each tick drains pending presses for both
 * keys under one shared cooldown.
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
import org.lwjgl.glfw.GLFW;

public final class DeliveryCrateDeployClient {
    private static final KeyMapping DEPLOY_DELIVERY_CRATE =
        new KeyMapping("key.sbwdroneconfig.deploy_delivery_crate", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, "key.categories.sbwdroneconfig");
    private static final KeyMapping PICKUP_DELIVERY_CRATE =
        new KeyMapping("key.sbwdroneconfig.pickup_delivery_crate", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, "key.categories.sbwdroneconfig");
    /**
     * One 8-tick cooldown shared by both keys, so a deploy also blocks a pickup until it runs out.
     */
    private static final int CLIENT_COOLDOWN_TICKS = 8;

    private static int cooldownTicks;

    private DeliveryCrateDeployClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(DeliveryCrateDeployClient::onClientSetup);
        modBus.addListener(DeliveryCrateDeployClient::onRegisterKeyMappings);
    }

    private static void onClientSetup(final FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(DeliveryCrateDeployClient.class);
    }

    private static void onRegisterKeyMappings(final RegisterKeyMappingsEvent event) {
        event.register(DEPLOY_DELIVERY_CRATE);
        event.register(PICKUP_DELIVERY_CRATE);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is used, so the cooldown drops by exactly one per tick.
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

        // Deploy is handled first; if it sends, the cooldown it sets makes a pickup press in the
        // same tick be dropped.
        handleCrateKey(player, DEPLOY_DELIVERY_CRATE, AddonNetwork::deployDeliveryCrate);
        handleCrateKey(player, PICKUP_DELIVERY_CRATE, AddonNetwork::pickupDeliveryCrate);
    }

    private static void handleCrateKey(LocalPlayer player, KeyMapping keyMapping, Runnable action) {
        // The loop consumes every queued press; presses during cooldown or with no linked drone
        // for the active monitor are discarded, not kept for later.
        while (keyMapping.m_90859_()) {
            if (cooldownTicks > 0 || SbwCompat.getLinkedDroneUuid(SbwCompat.getActiveLinkedMonitor(player)) == null) {
                continue;
            }
            action.run();
            cooldownTicks = CLIENT_COOLDOWN_TICKS;
        }
    }
}
