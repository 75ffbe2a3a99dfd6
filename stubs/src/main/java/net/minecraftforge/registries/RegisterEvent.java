// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Fired on each mod bus by the stand-in loader; deferred registers fill their entries on it. */
public class RegisterEvent extends Event {
}
