// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) {
        this.mappings.add(mapping);
    }
}
