/*
 * Opens a laser tower's whitelist screen when a player uses the wrench on the tower. On the
 * server, the current list is sent to that player. On both sides the interaction is cancelled,
 * with a result chosen from the level's f_46443_ flag, so the tower's own interaction does not
 * run.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sbwdroneconfig")
public final class LaserTowerWrenchEvents {
    private LaserTowerWrenchEvents() {
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (!LaserTowerDroneDefenseSystem.isLaserTower(event.getTarget())
                || !LaserTowerDroneDefenseSystem.isLaserTowerWrench(player.m_21120_(event.getHand()))) {
            return;
        }

        // Only the server sends the screen; the other side just cancels.
        if (!player.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
            LaserTowerDroneDefenseSystem.openWhitelist(serverPlayer, event.getTarget());
        }
        event.setCancellationResult(InteractionResult.m_19078_(player.m_9236_().f_46443_));
        event.setCanceled(true);
    }
}
