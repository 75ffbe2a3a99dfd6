package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraftforge.server.StandInHost;
import org.junit.jupiter.api.Test;

class ModLoadingTest {
    @Test
    void theLoaderConstructsTheModAndAnswersATypedCommand() {
        StandInHost host = TestHost.get();
        assertTrue(host.loader.mods.stream().anyMatch(SbwDroneRangeConfig.class::isInstance));
        host.player().chatMessages.clear();
        assertEquals(0, host.command("/nosuchcommand"));
        assertEquals("Unknown or incomplete command", host.player().chatMessages.get(0).getString());
    }
}
