// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.client.event;

import java.util.Arrays;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

/** Adds each registered key mapping to the client's options, as Forge does. */
public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping mapping) {
        this.options.f_92059_ = Arrays.copyOf(this.options.f_92059_, this.options.f_92059_.length + 1);
        this.options.f_92059_[this.options.f_92059_.length - 1] = mapping;
    }
}
