/*
 * Bundles one bulk net placement: its kind, two corner positions, plane axis, facing, width,
 * height and the block state to place at each target.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

record NetBulkPlacementPlan(
        NetBulkPlacementKind kind,
        BlockPos pos1,
        BlockPos pos2,
        Direction.Axis planeAxis,
        Direction facing,
        int width,
        int height,
        List<Target> targets
) {
    /**
     * Equals the number of listed targets, so a position listed twice counts twice.
     */
    int blockCount() {
        return this.targets.size();
    }

    record Target(BlockPos pos, BlockState state) {
    }
}
