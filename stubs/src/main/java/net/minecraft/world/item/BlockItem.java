// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Places its block: state from getStateForPlacement, set in the level, setPlacedBy, one item used unless instabuild. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        f_41373_.put(block, this);
    }

    @Override
    public String m_5524_() { return block.m_7705_(); }

    @Override
    public InteractionResult m_6225_(UseOnContext useContext) {
        BlockPlaceContext context = new BlockPlaceContext(useContext);
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (!level.m_8055_(pos).m_60629_(context)) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(context);
        if (state == null || !state.m_60710_(level, pos) || !level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockState placed = level.m_8055_(pos);
        block.m_6402_(level, pos, placed, player, stack);
        // Volume and pitch are fixed at 1.0 and 0.8 here, and no block-place game event follows;
        // vanilla derives both values from the placed block's sound type and emits that event.
        level.m_5594_(player, pos, placed.m_60827_().m_56777_(), SoundSource.BLOCKS, 1.0F, 0.8F);
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
