/*
 * Registers the /sbw bayraktar waypoint command tree, whose set, clear and show branches write,
 * remove or report a drone's waypoint. Each handler first requires a player source and then
 * resolves that player's BayraktarTb2Entity in a fixed order: the active linked drone, then the
 * monitor-linked drone, then the nearest drone within 128 blocks whose stored owner is the player.
 * Handlers return 1 on success and 0 when there is no player or no drone, reporting the outcome
 * through translated messages.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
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

public final class BayraktarTb2Command {
    /**
     * Half the side of a search cube grown around the player's bounding box, not a spherical
     * distance.
     */
    private static final double NEAREST_OWNED_DRONE_RANGE = 128.0D;

    private BayraktarTb2Command() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The set branch needs all three integer arguments in order; any integer, including
        // negative values, is accepted.
        event.getDispatcher().register(
            Commands.m_82127_("sbw")
                .then(Commands.m_82127_("bayraktar")
                    .then(Commands.m_82127_("waypoint")
                        .then(Commands.m_82127_("set")
                            .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                                    .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                        .executes(BayraktarTb2Command::setWaypoint)))))
                        .then(Commands.m_82127_("clear").executes(BayraktarTb2Command::clearWaypoint))
                        .then(Commands.m_82127_("show").executes(BayraktarTb2Command::showWaypoint))))
        );
    }

    private static int setWaypoint(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = playerOrFail(context);
        if (player == null) {
            return 0;
        }
        BayraktarTb2Entity drone = findBayraktar(player);
        if (drone == null) {
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.bayraktar_no_drone"), true);
            return 0;
        }
        // The argument names read here must match the ones registered in onRegisterCommands, or
        // the lookup fails at run time.
        BlockPos waypoint = new BlockPos(
            IntegerArgumentType.getInteger(context, "x"),
            IntegerArgumentType.getInteger(context, "y"),
            IntegerArgumentType.getInteger(context, "z"));
        drone.setWaypoint(waypoint);
        player.m_5661_(
            Component.m_237110_(
                "message.sbwdroneconfig.bayraktar_waypoint_set",
                waypoint.m_123341_(),
                waypoint.m_123342_(),
                waypoint.m_123343_()),
            true);
        return 1;
    }

    private static int clearWaypoint(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = playerOrFail(context);
        if (player == null) {
            return 0;
        }
        BayraktarTb2Entity drone = findBayraktar(player);
        if (drone == null) {
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.bayraktar_no_drone"), true);
            return 0;
        }
        // Unlike set, clear reports success without reading anything back from the drone.
        drone.clearWaypoint();
        player.m_5661_(Component.m_237115_("message.sbwdroneconfig.bayraktar_waypoint_cleared"), true);
        return 1;
    }

    private static int showWaypoint(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = playerOrFail(context);
        if (player == null) {
            return 0;
        }
        BayraktarTb2Entity drone = findBayraktar(player);
        if (drone == null) {
            player.m_5661_(Component.m_237115_("message.sbwdroneconfig.bayraktar_no_drone"), true);
            return 0;
        }
        BlockPos waypoint = drone.getWaypoint();
        // A null waypoint is shown as the "none" message instead of coordinates.
        Component message = waypoint == null
            ? Component.m_237115_("message.sbwdroneconfig.bayraktar_waypoint_none")
            : Component.m_237110_(
                "message.sbwdroneconfig.bayraktar_waypoint_status",
                waypoint.m_123341_(),
                waypoint.m_123342_(),
                waypoint.m_123343_());
        player.m_5661_(message, true);
        return 1;
    }

    private static ServerPlayer playerOrFail(CommandContext<CommandSourceStack> context) {
        try {
            // Fails with CommandSyntaxException when the source cannot supply a player, for
            // example a console or command block.
            return context.getSource().m_81375_();
        } catch (CommandSyntaxException exception) {
            // The error goes to the command source, since no player exists to receive it.
            context.getSource().m_81352_(Component.m_237113_("Bayraktar commands can only be used by a player."));
            return null;
        }
    }

    /**
     * Returns the first match in priority order, or null when no active, linked or owned drone is
     * found.
     */
    private static BayraktarTb2Entity findBayraktar(ServerPlayer player) {
        Entity active = SbwCompat.findActiveLinkedDrone(player);
        // Checks the type because the active linked drone may be a drone of another kind.
        if (active instanceof BayraktarTb2Entity activeBayraktar) {
            return activeBayraktar;
        }
        Entity linked = SbwCompat.findLinkedDrone(player, SbwCompat.getLinkedMonitor(player));
        if (linked instanceof BayraktarTb2Entity linkedBayraktar) {
            return linkedBayraktar;
        }

        // Fall back to the nearest drone owned by the player
        UUID owner = player.m_20148_();
        // Grown by 128 in every direction, so drones at the corners of the cube can be farther
        // than 128 blocks away.
        AABB searchBox = player.m_20191_().m_82400_(NEAREST_OWNED_DRONE_RANGE);
        // Keeps only drones whose stored owner UUID equals the player's, then picks the one with
        // the smallest m_20280_ value to the player; an empty list yields null.
        return player.m_284548_()
            .m_6443_(BayraktarTb2Entity.class, searchBox, drone -> owner.equals(SbwCompat.getStoredDroneOwnerUuid(drone)))
            .stream()
            .min(Comparator.comparingDouble(drone -> drone.m_20280_(player)))
            .orElse(null);
    }
}
