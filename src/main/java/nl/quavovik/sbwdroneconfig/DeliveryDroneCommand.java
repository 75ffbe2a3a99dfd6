/*
 * Registers the /sbw delivery command with target x y z, clear and status subcommands for a
 * player's delivery drone. Each subcommand resolves the calling player and finds a drone through
 * findDeliveryDrone. It then sets, clears or reports that drone's delivery target and answers with
 * a translated message. Handlers return 1 on success and 0 when the source is not a player or no
 * drone is found.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DeliveryDroneCommand {
    /**
     * Distance added on every side of the player's bounding box for the last-resort search, in
     * blocks.
     */
    private static final double NEAREST_OWNED_DRONE_RANGE = 64.0;

    private DeliveryDroneCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // All three coordinates are required integers with no range limit; target only runs once
        // x, y and z are all given.
        event.getDispatcher().register(Commands.m_82127_("sbw")
            .then(Commands.m_82127_("delivery")
                .then(Commands.m_82127_("target")
                    .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                            .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                .executes(DeliveryDroneCommand::setTarget)))))
                .then(Commands.m_82127_("clear")
                    .executes(DeliveryDroneCommand::clearTarget))
                .then(Commands.m_82127_("status")
                    .executes(DeliveryDroneCommand::status))));
    }

    private static int setTarget(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = playerOrFail(context);
        if (player == null) {
            return 0;
        }

        DeliveryDroneEntity drone = findDeliveryDrone(player);
        if (drone == null) {
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_no_drone"), true);
            return 0;
        }

        BlockPos target = new BlockPos(
            IntegerArgumentType.getInteger(context, "x"),
            IntegerArgumentType.getInteger(context, "y"),
            IntegerArgumentType.getInteger(context, "z"));
        drone.setDeliveryTarget(target);
        // The reply repeats the coordinates read from the built position, so it shows exactly what
        // was passed to setDeliveryTarget.
        player.m_5661_(Component.m_237110_("message.sbwdroneconfig.delivery_target_set",
            target.m_123341_(), target.m_123342_(), target.m_123343_()), true);
        return 1;
    }

    private static int clearTarget(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = playerOrFail(context);
        if (player == null) {
            return 0;
        }

        DeliveryDroneEntity drone = findDeliveryDrone(player);
        if (drone == null) {
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_no_drone"), true);
            return 0;
        }

        drone.clearDeliveryTarget();
        player.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_target_cleared"), true);
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = playerOrFail(context);
        if (player == null) {
            return 0;
        }

        DeliveryDroneEntity drone = findDeliveryDrone(player);
        if (drone == null) {
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_no_drone"), true);
            return 0;
        }

        BlockPos target = drone.getDeliveryTarget();
        // A null target is reported as idle rather than as an error, and the command still returns
        // 1.
        Component message = target == null
            ? Component.m_237115_("message.sbwdroneconfig.delivery_status_idle")
            : Component.m_237110_("message.sbwdroneconfig.delivery_status_target", target.m_123341_(), target.m_123342_(), target.m_123343_());
        player.m_5661_(message, true);
        return 1;
    }

    /**
     * Non-player sources, such as the server console, get an error message and null, and every
     * caller returns 0 on null.
     */
    private static ServerPlayer playerOrFail(CommandContext<CommandSourceStack> context) {
        try {
            return context.getSource().m_81375_();
        } catch (CommandSyntaxException exception) {
            context.getSource().m_81352_(Component.m_237113_("Delivery drone commands can only be used by a player."));
            return null;
        }
    }

    /**
     * Tries three sources in order: the active linked drone, the drone linked to the player's
     * monitor, then the nearest owned delivery drone. Unlike the crate packets, no monitor use is
     * required, so these commands work while the player is not viewing the drone.
     */
    private static DeliveryDroneEntity findDeliveryDrone(ServerPlayer player) {
        Entity active = SbwCompat.findActiveLinkedDrone(player);
        if (active instanceof DeliveryDroneEntity deliveryDrone) {
            return deliveryDrone;
        }

        Entity linked = SbwCompat.findLinkedDrone(player, SbwCompat.getLinkedMonitor(player));
        if (linked instanceof DeliveryDroneEntity linkedDrone) {
            return linkedDrone;
        }

        UUID owner = player.m_20148_();
        // The box grows the player's bounding box by 64 on each side, so it reaches further along
        // diagonals than a 64-block radius would.
        AABB searchBox = player.m_20191_().m_82400_(NEAREST_OWNED_DRONE_RANGE);
        // Only drones whose stored owner equals this player's UUID are kept.
        List<DeliveryDroneEntity> drones = player.m_284548_().m_6443_(DeliveryDroneEntity.class, searchBox,
            drone -> owner.equals(SbwCompat.getStoredDroneOwnerUuid(drone)));
        // Picks the drone with the smallest distance value to the player, or null when nothing
        // matched.
        return drones.stream()
            .min(Comparator.comparingDouble(drone -> drone.m_20280_(player)))
            .orElse(null);
    }
}
