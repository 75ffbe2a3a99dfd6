package nl.quavovik.sbwdroneconfig;

import net.minecraftforge.server.StandInHost;

/** One stand-in game per test run, started as the host starts the mod; tests act on it as a player, client or server would. */
final class TestHost {
    private static StandInHost host;

    private TestHost() {
    }

    static synchronized StandInHost get() {
        if (host == null) {
            host = StandInHost.start();
        }
        return host;
    }
}
