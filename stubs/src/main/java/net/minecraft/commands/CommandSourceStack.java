// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player, or the server console (no player) telling failures to a sink. */
public class CommandSourceStack {
    private final ServerPlayer player;
    private final Consumer<Component> console;

    public CommandSourceStack(ServerPlayer player, Consumer<Component> console) {
        this.player = player;
        this.console = console;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (this.player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return this.player;
    }

    public void m_81352_(Component message) {
        if (this.player != null) {
            this.player.m_213846_(message);
        } else {
            this.console.accept(message);
        }
    }
}
