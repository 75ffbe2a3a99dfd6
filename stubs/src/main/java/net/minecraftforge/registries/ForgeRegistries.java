// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Holds only six registries, each keyed by its minecraft-namespaced name.
 */
public class ForgeRegistries {
    private static final Map<ResourceLocation, ForgeRegistry<?>> BY_NAME = new HashMap<>();
    public static final IForgeRegistry<Block> BLOCKS = make("block");
    public static final IForgeRegistry<Item> ITEMS = make("item");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = make("block_entity_type");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("sound_event");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make("particle_type");

    private static <T> ForgeRegistry<T> make(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        ForgeRegistry<T> registry = new ForgeRegistry<>(id);
        BY_NAME.put(id, registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    static <T> ForgeRegistry<T> byKey(ResourceKey<?> registryKey) {
        ForgeRegistry<?> registry = BY_NAME.get(registryKey.m_135782_());
        // Unlike Forge, creating a DeferredRegister for any other registry key throws here.
        if (registry == null) {
            throw new IllegalArgumentException("No registry " + registryKey.m_135782_());
        }
        return (ForgeRegistry<T>) registry;
    }
}
