// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** One registry of ids to entries; Forge's and the vanilla built-in views read the same one. */
public class ForgeRegistry<T> implements IForgeRegistry<T> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    public void register(ResourceLocation id, T value) {
        if (this.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + this.name);
        }
        this.byId.put(id, value);
        this.byValue.put(value, id);
    }

    @Override
    public ResourceLocation getKey(T value) {
        return this.byValue.get(value);
    }

    @Override
    public T getValue(ResourceLocation id) {
        return this.byId.get(id);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return this.byId.containsKey(id);
    }

    /** Vanilla's getKey. */
    public ResourceLocation m_7981_(T value) {
        return this.getKey(value);
    }

    /** Vanilla's get(ResourceLocation). */
    public T m_7745_(ResourceLocation id) {
        return this.getValue(id);
    }
}
