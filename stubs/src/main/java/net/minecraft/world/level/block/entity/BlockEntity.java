// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** Data kept at a block position; saved through saveAdditional plus Forge's persistent data under "ForgeData". */
public class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable protected Level f_58857_;
    protected final BlockPos f_58858_;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.f_58858_ = pos;
    }

    public BlockEntityType<?> m_58903_() { return type; }
    public BlockPos m_58899_() { return f_58858_; }
    public void m_142339_(Level level) { this.f_58857_ = level; }

    /** Marks the data changed; the stand-in level keeps no chunks to save, so nothing more happens. */
    public void m_6596_() {
    }

    public void m_142466_(CompoundTag tag) {
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
    }

    protected void m_183515_(CompoundTag tag) {
    }

    public CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        return tag;
    }

    /** Forge: free-form data saved with the block entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
}
