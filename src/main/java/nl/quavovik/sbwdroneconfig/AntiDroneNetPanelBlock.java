package nl.quavovik.sbwdroneconfig;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * A net panel that sits like a slab: TOP, BOTTOM or DOUBLE, and may be waterlogged.
 */
public class AntiDroneNetPanelBlock extends Block {
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.f_61397_;

    public AntiDroneNetPanelBlock(Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(TYPE, SlabType.BOTTOM).m_61124_(BlockStateProperties.f_61362_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(TYPE, BlockStateProperties.f_61362_);
    }
}
