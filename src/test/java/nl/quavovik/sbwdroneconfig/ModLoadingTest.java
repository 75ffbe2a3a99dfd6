package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInHost;
import org.junit.jupiter.api.Test;

class ModLoadingTest {
    @Test
    void theLoaderConstructsTheModFillsItsRegistersAndAnswersTypedCommands() {
        StandInHost host = TestHost.get();
        assertTrue(host.loader.mods.stream().anyMatch(SbwDroneRangeConfig.class::isInstance));
        assertSame(AddonItems.DELIVERY_DRONE.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("sbwdroneconfig", "delivery_drone")));
        // TestHost hands every test the same cached host, so the message lists are cleared first;
        // otherwise earlier output would sit at index 0.
        host.player().chatMessages.clear();
        host.player().actionBarMessages.clear();
        assertEquals(0, host.command("/nosuchcommand"));
        assertEquals("Unknown or incomplete command", host.player().chatMessages.get(0).getString());
        host.command("/sbw net undo");
        assertEquals("Nothing to undo", host.player().actionBarMessages.get(0).getString());
        host.player().actionBarMessages.clear();
    }
}
