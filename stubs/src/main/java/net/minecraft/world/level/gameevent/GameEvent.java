// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level.gameevent;

/** A named happening that levels record (vibrations and listeners do not exist here). */
public class GameEvent {
    public static final GameEvent f_157810_ = new GameEvent("entity_place");
    private final String name;

    public GameEvent(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
