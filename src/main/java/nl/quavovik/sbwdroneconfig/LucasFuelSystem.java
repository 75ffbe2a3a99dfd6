/*
 * Holds the Lucas family's fuel rules. refuel handles a gasoline jerrycan used on a drone: the
 * client only returns early, and the server adds fuel while the drone is on the ground. burn takes
 * one step of fuel use and reports whether any fuel is left. All amounts come from AddonConfig.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Fuel of the Lucas family: a gasoline jerrycan fills it on the ground; the engine burns it. */
public final class LucasFuelSystem {
    private LucasFuelSystem() {
    }

    public static InteractionResult refuel(LucasDroneEntity drone, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(AddonItems.GASOLINE_JERRYCAN.get())) {
            return InteractionResult.PASS;
        }
        // The client returns here without changing fuel; the server does the refuel.
        if (drone.m_9236_().m_5776_()) {
            return InteractionResult.m_19078_(true);
        }
        int max = AddonConfig.lucasMaxFuel();
        // Missing fuel is counted from the rounded level. Example: with max 100, fuel 99.6 rounds
        // to 100, so missing is 0 and the tank reads as full.
        int missing = max - Math.round(drone.getLucasFuel());
        if (!drone.m_20096_() || missing <= 0) {
            player.m_5661_(Component.m_237115_(drone.m_20096_() ? "message.sbwdroneconfig.lucas_fuel_full" : "message.sbwdroneconfig.lucas_refuel_ground_only"), true);
            return InteractionResult.m_19078_(false);
        }
        // Adds at most what is missing, starting from the rounded old level. Example: fuel 40.3,
        // can 50, max 100 gives added 50 and a new level of 90.
        int added = Math.min(AddonConfig.gasolineJerrycanFuelAmount(), missing);
        drone.setLucasFuel(Math.round(drone.getLucasFuel()) + added);
        if (!player.m_150110_().f_35937_) {
            Geranium2FuelSystem.replaceConsumedJerrycan(player, hand, stack);
        }
        player.m_5661_(Component.m_237110_("message.sbwdroneconfig.lucas_refueled", added, Math.round(drone.getLucasFuel()), max).m_130940_(ChatFormatting.GREEN), true);
        return InteractionResult.m_19078_(false);
    }

    /** One server travel step: the engine burns fuel while piloted or flying; returns whether it still has fuel. */
    static boolean burn(LucasDroneEntity drone, boolean controlled) {
        // A parked, unpiloted drone on the ground burns nothing. Otherwise it burns the idle drain
        // on the ground or the flying drain in the air, plus the climb drain while a pilot holds
        // up.
        if (controlled || !drone.m_20096_()) {
            double drain = drone.m_20096_() ? AddonConfig.lucasFuelDrainIdle() : AddonConfig.lucasFuelDrainFlying();
            drone.setLucasFuel((float) (drone.getLucasFuel() - drain - (controlled && drone.upInputDown() ? AddonConfig.lucasFuelDrainClimb() : 0.0)));
        }
        // setLucasFuel clamps at 0, so this is false once the tank is empty.
        return drone.getLucasFuel() > 0.0F;
    }
}
