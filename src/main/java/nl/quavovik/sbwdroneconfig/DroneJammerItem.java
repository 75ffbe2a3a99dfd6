/*
 * Marks the detector item and tells whether a player holds one in either hand. Using it on the
 * client opens the detector screen. At the end of each server tick, every online player is passed
 * to PortableFpvDetectorServer, and a player who logs out is cleared there.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;

/**
 * The portable FPV detector. Held in either hand it is active: the server scans for drones around
 * the holder; using it raises or lowers the receiver on the client.
 */
public class DroneJammerItem extends Item {
    public DroneJammerItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * A null stack gives false instead of throwing, and the instanceof test also accepts
     * subclasses of this item.
     */
    public static boolean isDetector(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof DroneJammerItem;
    }

    public static boolean isActiveJammerHeld(Player player) {
        return player != null && (isDetector(player.m_21205_()) || isDetector(player.m_21206_()));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // DistExecutor only loads the client screen class on the client, so a dedicated server
        // never touches it.
        if (level.m_5776_()) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> DroneJammerClient::openDetectorScreen);
        }
        // The held stack is returned unchanged. The client-side flag lets the client report
        // success while the server reports the use as consumed.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each player is handled once per server tick rather than
        // twice.
        if (event.phase == TickEvent.Phase.END) {
            for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
                PortableFpvDetectorServer.tickHeldDetector(player);
            }
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only server players are passed on; any other entity in the event is ignored.
            PortableFpvDetectorServer.clear(player);
        }
    }
}
