// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** The vanilla blocks the stand-in needs, registered under minecraft ids. */
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60910_().m_222994_().m_280170_()));
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_49990_ = register("water", new LiquidBlock(Properties.m_284310_().m_60910_().m_280170_().m_60978_(100.0F)));

    private static Block register(String name, Block block) {
        BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
