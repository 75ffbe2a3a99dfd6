// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A pane: four side connections and waterlogged, all false by default. */
public class IronBarsBlock extends Block {
    private static final BooleanProperty[] PROPERTIES = {BlockStateProperties.f_61368_, BlockStateProperties.f_61369_,
            BlockStateProperties.f_61370_, BlockStateProperties.f_61371_, BlockStateProperties.f_61362_};

    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = m_49966_();
        for (BooleanProperty property : PROPERTIES) state = state.m_61124_(property, false);
        m_49959_(state);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(PROPERTIES);
    }
}
