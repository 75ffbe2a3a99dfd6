// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) { super(name, Boolean.class, List.of(true, false)); }

    public static BooleanProperty m_61465_(String name) { return new BooleanProperty(name); }
}
