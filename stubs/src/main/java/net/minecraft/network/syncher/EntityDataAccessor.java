// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.network.syncher;

/** Names one synched value of an entity class; entity data is looked up by the accessor itself. */
public final class EntityDataAccessor<T> {
    private final int id;

    EntityDataAccessor(int id) { this.id = id; }

    @Override
    public String toString() { return "<entity data: " + id + ">"; }
}
