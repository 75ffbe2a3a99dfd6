// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A carpet survives only on a block that is not air. */
public class CarpetBlock extends Block {
    public CarpetBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    public boolean m_7898_(BlockState state, BlockGetter level, BlockPos pos) { return !level.m_8055_(pos.m_7495_()).m_60795_(); }
}
