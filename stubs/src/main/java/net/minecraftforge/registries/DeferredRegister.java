// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Queues named factories and fills them into one registry when a RegisterEvent arrives.
 */
public class DeferredRegister<T> {
    private record Entry<T>(RegistryObject<T> object, Supplier<? extends T> factory) {
    }

    private final ForgeRegistry<T> registry;
    private final String modid;
    private final List<Entry<T>> entries = new ArrayList<>();

    private DeferredRegister(ForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>((ForgeRegistry<B>) registry, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<?> registryKey, String modid) {
        return new DeferredRegister<>(ForgeRegistries.byKey(registryKey), modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> factory) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(this.modid, name));
        this.entries.add(new Entry<>((RegistryObject<T>) object, factory));
        return object;
    }

    public void register(IEventBus modBus) {
        // Fills on any RegisterEvent; Forge fires one per registry and fills only entries matching
        // its own.
        modBus.addListener((RegisterEvent event) -> this.fill());
    }

    private void fill() {
        for (Entry<T> entry : this.entries) {
            if (!entry.object().isPresent()) {
                T value = entry.factory().get();
                this.registry.register(entry.object().getId(), value);
                entry.object().fill(value);
            }
        }
    }

    public List<RegistryObject<T>> getEntries() {
        return this.entries.stream().map(Entry::object).toList();
    }
}
