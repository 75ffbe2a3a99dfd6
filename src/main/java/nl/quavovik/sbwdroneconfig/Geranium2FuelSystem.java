/*
 * Keeps a fuel reserve for the Geranium 2 drone. A jerrycan interaction tops the tank up. A travel
 * hook drains it, warns the pilot once per shortage and cuts power once the tank is empty. The
 * fuel value lives on the drone, while its bounds and drain rates come from AddonConfig. Two
 * boolean flags in the drone's persistent data record which warnings have already been shown, and
 * refuelling clears both so a later shortage warns again.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;

public final class Geranium2FuelSystem {
    /**
     * Each flag is set true once its warning is shown. It is set false when the condition clears,
     * when no one pilots the drone, or when the drone is refuelled.
     */
    private static final String TAG_LOW_WARNING_SENT = "sbwdroneconfigGeranium2LowFuelWarningSent";
    private static final String TAG_EMPTY_WARNING_SENT = "sbwdroneconfigGeranium2EmptyFuelWarningSent";

    private Geranium2FuelSystem() {
    }

    /**
     * Returns PASS for any held item other than a gasoline jerrycan, so other interactions can
     * still run. With a jerrycan, a non-pass result comes back whether or not any fuel moved.
     */
    public static InteractionResult refuel(Geranium2Entity drone, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(AddonItems.GASOLINE_JERRYCAN.get())) {
            return InteractionResult.PASS;
        }
        // On the client side of the level it returns before any check, so fuel and inventory
        // change only in the server run.
        if (drone.m_9236_().m_5776_()) {
            return InteractionResult.m_19078_(true);
        }
        if (!drone.m_20096_()) {
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.geranium_2_refuel_ground_only"), true);
            return InteractionResult.m_19078_(false);
        }
        // Fuel is rounded before the sum. Example: fuel 37.6 rounds to 38; with a maximum of 100
        // the missing amount is 62, and a can worth 25 moves 25, setting the tank to 63 rather
        // than 62.6.
        int currentFuel = Math.round(drone.getGeraniumFuel());
        int maxFuel = AddonConfig.lucasMaxFuel();
        int missingFuel = Math.max(0, maxFuel - currentFuel);
        // The max with zero turns a tank above a lowered maximum into "full", so the jerrycan is
        // kept.
        if (missingFuel <= 0) {
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.geranium_2_fuel_full"), true);
            return InteractionResult.m_19078_(false);
        }
        // The transfer is capped by the room left, so the tank never overfills. Even when only
        // part of the can's amount fits, the whole can is still used up.
        int transferredFuel = Math.min(AddonConfig.gasolineJerrycanFuelAmount(), missingFuel);
        drone.setGeraniumFuel(currentFuel + transferredFuel);
        // Clearing both flags lets the low and empty warnings fire again if this fuel runs down
        // later.
        drone.getPersistentData().m_128379_(TAG_EMPTY_WARNING_SENT, false);
        drone.getPersistentData().m_128379_(TAG_LOW_WARNING_SENT, false);
        // Players with instant-build abilities keep the full jerrycan.
        if (!player.m_150110_().f_35937_) {
            Geranium2FuelSystem.replaceConsumedJerrycan(player, hand, stack);
        }
        player.m_5661_(Component.m_237110_("message.sbwdroneconfig.geranium_2_refueled", new Object[]{transferredFuel, Math.round(drone.getGeraniumFuel()), maxFuel}).m_130940_(ChatFormatting.GREEN), true);
        return InteractionResult.m_19078_(false);
    }

    /**
     * Each call drains at most one step's worth of fuel, so the configured drain values are
     * amounts per call.
     */
    public static void beforeGeraniumTravel(Geranium2Entity drone) {
        if (drone == null || drone.m_9236_().m_5776_()) {
            return;
        }
        // Clamping first makes a lowered configured maximum take effect before the drain and the
        // percent checks.
        Geranium2FuelSystem.clampFuelToConfig(drone);
        ServerPlayer controller = Geranium2FuelSystem.getController(drone);
        // The drone counts as piloted only when its controller is a server player using a linked
        // monitor for this very drone.
        boolean activelyControlled = controller != null && SbwCompat.isUsingLinkedMonitorForDrone(controller, drone);
        // The engine burns fuel while piloted, or while the drone is still moving in the air.
        boolean engineActive = activelyControlled || !drone.m_20096_() && drone.m_20184_().m_82556_() > 1.0E-4;
        if (engineActive && drone.getGeraniumFuel() > 0.0f) {
            // On the ground the idle rate applies, in the air the flying rate. The climb rate is
            // added on top only while a pilot holds up or take-off assist is active.
            double drain = drone.m_20096_() ? AddonConfig.lucasFuelDrainIdle() : AddonConfig.lucasFuelDrainFlying();
            if (activelyControlled && (drone.upInputDown() || drone.hasGlideBombTakeoffAssist())) {
                drain += AddonConfig.lucasFuelDrainClimb();
            }
            Geranium2FuelSystem.drainFuel(drone, drain);
        }
        boolean emptyFuel = Geranium2FuelSystem.isOutOfFuel(drone);
        boolean lowFuel = Geranium2FuelSystem.isLowFuel(drone);
        // Warnings go only to an active pilot, and each is sent once until its condition clears.
        if (activelyControlled) {
            if (lowFuel && !drone.getPersistentData().m_128471_(TAG_LOW_WARNING_SENT)) {
                controller.m_5661_(Component.m_237115_("message.sbwdroneconfig.geranium_2_fuel_low").m_130940_(ChatFormatting.GOLD), true);
                drone.getPersistentData().m_128379_(TAG_LOW_WARNING_SENT, true);
            } else if (!lowFuel) {
                drone.getPersistentData().m_128379_(TAG_LOW_WARNING_SENT, false);
            }
            if (emptyFuel && !drone.getPersistentData().m_128471_(TAG_EMPTY_WARNING_SENT)) {
                controller.m_5661_(Component.m_237115_("message.sbwdroneconfig.geranium_2_fuel_empty").m_130940_(ChatFormatting.RED), true);
                drone.getPersistentData().m_128379_(TAG_EMPTY_WARNING_SENT, true);
            } else if (!emptyFuel) {
                drone.getPersistentData().m_128379_(TAG_EMPTY_WARNING_SENT, false);
            }
        } else {
            // Without a pilot both flags reset, so whoever takes control next is warned again.
            drone.getPersistentData().m_128379_(TAG_LOW_WARNING_SENT, false);
            drone.getPersistentData().m_128379_(TAG_EMPTY_WARNING_SENT, false);
        }
        // This runs with or without a pilot, so an empty drone in the air keeps losing speed on
        // every call.
        if (emptyFuel) {
            Geranium2FuelSystem.forceFuelEmptyIdle(drone);
        }
    }

    /**
     * Zeroes throttle, airspeed, stall state, take-off assist and the vehicle power value. Example
     * of the airborne branch: motion (1.0, -0.70, 0.5) becomes (0.72, -0.72, 0.36), because -0.755
     * is held at the -0.72 floor. On the ground all motion is set to zero.
     */
    public static void forceFuelEmptyIdle(Geranium2Entity drone) {
        if (drone == null) {
            return;
        }
        drone.setGlideBombThrottle(0.0f);
        drone.setGlideBombAirspeed(0.0f);
        drone.setGlideBombStalling(false);
        drone.endGlideBombTakeoffAssist();
        drone.m_20088_().m_135381_(VehicleEntity.POWER, 0.0f);
        Vec3 motion = drone.m_20184_();
        if (drone.m_20096_()) {
            drone.m_20256_(Vec3.f_82478_);
        } else {
            // Without power the drone loses horizontal speed and sinks.
            drone.m_20334_(motion.f_82479_ * 0.72, Math.max(motion.f_82480_ - 0.055, -0.72), motion.f_82481_ * 0.72);
        }
        drone.f_19864_ = true;
    }

    /**
     * A null drone gives false both here and in isOutOfFuel, so the two checks are not exact
     * opposites.
     */
    public static boolean canUsePoweredFlight(Geranium2Entity drone) {
        return drone != null && drone.getGeraniumFuel() > 0.0f;
    }

    public static boolean isOutOfFuel(Geranium2Entity drone) {
        return drone != null && drone.getGeraniumFuel() <= 0.0f;
    }

    /**
     * A zero or negative amount changes nothing, and the result never drops below zero; for
     * example, 0.3 minus 0.5 leaves 0.
     */
    private static void drainFuel(Geranium2Entity drone, double amount) {
        if (amount <= 0.0) {
            return;
        }
        drone.setGeraniumFuel((float)Math.max(0.0, drone.getGeraniumFuel() - amount));
    }

    private static void clampFuelToConfig(Geranium2Entity drone) {
        drone.setGeraniumFuel(Mth.m_14036_(drone.getGeraniumFuel(), 0.0f, AddonConfig.lucasMaxFuel()));
    }

    /**
     * The warning is off when the maximum or the threshold is zero or less. An empty tank is not
     * "low", since the empty warning covers it. Example: with a threshold of 20, a reported
     * percent of 15 counts as low.
     */
    private static boolean isLowFuel(Geranium2Entity drone) {
        int maxFuel = AddonConfig.lucasMaxFuel();
        int threshold = AddonConfig.lucasLowFuelWarningPercent();
        return maxFuel > 0 && threshold > 0 && drone.getGeraniumFuel() > 0.0f && drone.getGeraniumFuelPercent() <= threshold;
    }

    /**
     * A single can is swapped for an empty one in the same hand. From a stack of 3, one is
     * removed, leaving 2 full cans in hand, and the empty can is handed over through the Forge
     * item helper.
     */
    static void replaceConsumedJerrycan(Player player, InteractionHand hand, ItemStack stack) {
        ItemStack emptyJerrycan = new ItemStack(AddonItems.EMPTY_JERRYCAN.get());
        if (stack.m_41613_() == 1) {
            player.m_21008_(hand, emptyJerrycan);
            return;
        }
        stack.m_41774_(1);
        ItemHandlerHelper.giveItemToPlayer(player, emptyJerrycan);
    }

    /**
     * Gives null when the controller is missing or is not a server player.
     */
    private static ServerPlayer getController(Geranium2Entity drone) {
        Entity controller = SbwCompat.getDroneControllerPlayer(drone);
        return controller instanceof ServerPlayer ? (ServerPlayer)controller : null;
    }
}
