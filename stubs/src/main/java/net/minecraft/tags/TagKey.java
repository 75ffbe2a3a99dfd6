// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.tags;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named tag. With no data packs here, its entries are kept in members, filled by whoever defines the tag. */
public final class TagKey<T> {
    public final Set<T> members = ConcurrentHashMap.newKeySet();
    private final ResourceLocation location;

    private TagKey(ResourceLocation location) { this.location = location; }

    public static <T> TagKey<T> m_203882_(ResourceKey<?> registry, ResourceLocation location) { return new TagKey<>(location); }

    @Override
    public String toString() { return "TagKey[" + location + "]"; }
}
