// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    /** Work queued for the main thread; the stand-in loader is on it already. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
