// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.core.registries;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** The vanilla views of the registries Forge fills. */
public class BuiltInRegistries {
    public static final ForgeRegistry<Block> f_256975_ = (ForgeRegistry<Block>) ForgeRegistries.BLOCKS;
    public static final ForgeRegistry<Item> f_257033_ = (ForgeRegistry<Item>) ForgeRegistries.ITEMS;
    public static final ForgeRegistry<EntityType<?>> f_256780_ = (ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES;
}
