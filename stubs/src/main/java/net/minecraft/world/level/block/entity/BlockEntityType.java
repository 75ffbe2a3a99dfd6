// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final List<Block> validBlocks;

    private BlockEntityType(BlockEntitySupplier<? extends T> factory, List<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    public T m_155264_(BlockPos pos, BlockState state) { return factory.m_155267_(pos, state); }

    public boolean m_155262_(BlockState state) { return validBlocks.contains(state.m_60734_()); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final List<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, List<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            return new Builder<>(factory, List.of(validBlocks));
        }

        /** The data-fixer type is not used here; callers pass null. */
        public BlockEntityType<T> m_58966_(Object dataType) { return new BlockEntityType<>(factory, validBlocks); }
    }
}
