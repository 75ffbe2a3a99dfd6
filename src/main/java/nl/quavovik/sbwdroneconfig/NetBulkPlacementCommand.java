/*
 * Registers the /sbw net undo command, which passes the calling player to
 * NetBulkPlacementServer.undoLast.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class NetBulkPlacementCommand {

    private NetBulkPlacementCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("sbw")
                .then(Commands.m_82127_("net")
                    .then(Commands.m_82127_("undo")
                        .executes(NetBulkPlacementCommand::runUndo)))
        );
    }

    /**
     * A source without a player makes m_81375_ throw; that sends a failure message and returns 0.
     * Otherwise the command returns 1 whatever undoLast does.
     */
    private static int runUndo(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (CommandSyntaxException exception) {
            source.m_81352_(Component.m_237113_("Net undo can only be used by a player."));
            return 0;
        }

        NetBulkPlacementServer.undoLast(player);
        return 1;
    }
}
