// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppingEvent;

/** The example: starts the host with the mods loaded, runs each typed line as the player's command, prints what the player is told; stops at end of input. */
public final class StandInServer {
    public static void main(String[] args) throws IOException {
        StandInHost host = StandInHost.start();
        ServerPlayer player = host.player();
        System.out.println("Stand-in server started with " + host.loader.mods.size() + " mods; type commands as "
                + player.m_36316_().getName() + ", end with end-of-file.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = prompt(in); line != null; line = prompt(in)) {
            if (!line.isBlank()) {
                host.command(line.trim());
            }
            host.tick();
            print("chat", player.chatMessages);
            print("action bar", player.actionBarMessages);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(host.server));
    }

    private static String prompt(BufferedReader in) throws IOException {
        System.out.print("> ");
        System.out.flush();
        return in.readLine();
    }

    private static void print(String where, List<Component> messages) {
        for (Component message : messages) {
            System.out.println("[" + where + "] " + message.getString());
        }
        messages.clear();
    }
}
