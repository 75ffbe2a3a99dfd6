/*
 * Builds a bulk placement plan for net blocks: a list of target positions, each with a prepared
 * block state, covering the rectangle between two corner positions. Carpet kinds fill a horizontal
 * layer at pos1's height, and other kinds fill a vertical wall whose orientation resolvePlaneAxis
 * chooses. buildPlan resolves the axis first, checks the rectangle against the size limits before
 * it creates any target, then asks stateFor for each position's state. Bad selections end in an
 * InvalidSelectionException carrying one of the message keys declared here.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.Fluids;

final class NetBulkPlacementSupport {
    /**
     * Message keys shown to the player; only MESSAGE_INVALID_PLANE and MESSAGE_TOO_LARGE are
     * thrown inside this class.
     */
    static final String MESSAGE_POS1_SET = "message.sbwdroneconfig.net_pos1_set";
    static final String MESSAGE_POS2_SET = "message.sbwdroneconfig.net_pos2_set";
    static final String MESSAGE_CONFIRM = "message.sbwdroneconfig.net_confirm";
    static final String MESSAGE_CANCELLED = "message.sbwdroneconfig.net_cancelled";
    static final String MESSAGE_NOT_ENOUGH = "message.sbwdroneconfig.net_not_enough";
    static final String MESSAGE_NOT_ENOUGH_DETAILED = "message.sbwdroneconfig.net_not_enough_detailed";
    static final String MESSAGE_TOO_LARGE = "message.sbwdroneconfig.net_too_large";
    static final String MESSAGE_INVALID_PLANE = "message.sbwdroneconfig.net_invalid_plane";
    static final String MESSAGE_BLOCKED = "message.sbwdroneconfig.net_blocked";
    static final String MESSAGE_SUCCESS = "message.sbwdroneconfig.net_success";
    static final String MESSAGE_STARTED = "message.sbwdroneconfig.net_started";
    static final String MESSAGE_DISABLED = "message.sbwdroneconfig.net_disabled";
    static final String MESSAGE_BUSY = "message.sbwdroneconfig.net_busy";
    static final String MESSAGE_UNDO_SUCCESS = "message.sbwdroneconfig.net_undo_success";
    static final String MESSAGE_UNDO_EMPTY = "message.sbwdroneconfig.net_undo_empty";

    /**
     * Static helpers only; never instantiated.
     */
    private NetBulkPlacementSupport() {
    }

    static Optional<NetBulkPlacementKind> kindForItem(ItemStack stack) {
        return NetBulkPlacementKind.fromItemStack(stack);
    }

    /**
     * Throws for null kind, corners or facing, and for an oversize or unusable selection; level
     * may be null, and requestedPlaneAxis may be null or Y, which falls back to facing or the
     * selection shape.
     */
    static NetBulkPlacementPlan buildPlan(NetBulkPlacementKind kind,
            BlockPos pos1,
            BlockPos pos2,
            Direction.Axis requestedPlaneAxis,
            Direction facing,
            BlockGetter level,
            int maxWidth,
            int maxHeight,
            int maxBlocks) throws InvalidSelectionException {
        if (kind == null || pos1 == null || pos2 == null || facing == null) {
            throw new InvalidSelectionException(MESSAGE_INVALID_PLANE);
        }

        // Resolved before branching; for carpet kinds this is always Y, and that value reaches
        // stateFor.
        Direction.Axis planeAxis = resolvePlaneAxis(kind, pos1, pos2, requestedPlaneAxis, facing);
        List<NetBulkPlacementPlan.Target> targets = new ArrayList<>();

        // Carpet layer: X span is the width, Z span the height, all at pos1's Y, so pos2's Y is
        // ignored; pos1 (0,64,0) and pos2 (2,70,3) give width 3, height 4 and 12 targets at y=64.
        if (kind.isCarpet()) {
            int minX = Math.min(pos1.m_123341_(), pos2.m_123341_());
            int maxX = Math.max(pos1.m_123341_(), pos2.m_123341_());
            int minZ = Math.min(pos1.m_123343_(), pos2.m_123343_());
            int maxZ = Math.max(pos1.m_123343_(), pos2.m_123343_());
            int width = maxX - minX + 1;
            int height = maxZ - minZ + 1;
            // Checked before the loop, so an oversize selection never builds any targets.
            validateSize(width, height, maxWidth, maxHeight, maxBlocks);

            // X is the outer loop, so targets are listed one X column at a time.
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos targetPos = new BlockPos(x, pos1.m_123342_(), z);
                    targets.add(new NetBulkPlacementPlan.Target(
                            targetPos,
                            stateFor(kind, level, targetPos, planeAxis, facing)));
                }
            }

            // The stored plane axis is Y whatever was requested, and List.copyOf makes the target
            // list unmodifiable.
            return new NetBulkPlacementPlan(
                    kind,
                    pos1.m_7949_(),
                    pos2.m_7949_(),
                    Direction.Axis.Y,
                    facing,
                    width,
                    height,
                    List.copyOf(targets));
        }

        // Both wall orientations share the Y span as height.
        int minY = Math.min(pos1.m_123342_(), pos2.m_123342_());
        int maxY = Math.max(pos1.m_123342_(), pos2.m_123342_());
        int height = maxY - minY + 1;

        // Z-plane wall: it spans X at pos1's Z, and pos2's Z is ignored; pos1 (0,10,5) and pos2
        // (3,12,9) give width 4, height 3 and 12 targets at z=5.
        if (planeAxis == Direction.Axis.Z) {
            int minX = Math.min(pos1.m_123341_(), pos2.m_123341_());
            int maxX = Math.max(pos1.m_123341_(), pos2.m_123341_());
            int width = maxX - minX + 1;
            validateSize(width, height, maxWidth, maxHeight, maxBlocks);

            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockPos targetPos = new BlockPos(x, y, pos1.m_123343_());
                    targets.add(new NetBulkPlacementPlan.Target(
                            targetPos,
                            stateFor(kind, level, targetPos, planeAxis, facing)));
                }
            }

            return new NetBulkPlacementPlan(
                    kind,
                    pos1.m_7949_(),
                    pos2.m_7949_(),
                    planeAxis,
                    facing,
                    width,
                    height,
                    List.copyOf(targets));
        }

        // X-plane wall: it spans Z at pos1's X, and pos2's X is ignored.
        if (planeAxis == Direction.Axis.X) {
            int minZ = Math.min(pos1.m_123343_(), pos2.m_123343_());
            int maxZ = Math.max(pos1.m_123343_(), pos2.m_123343_());
            int width = maxZ - minZ + 1;
            validateSize(width, height, maxWidth, maxHeight, maxBlocks);

            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockPos targetPos = new BlockPos(pos1.m_123341_(), y, z);
                    targets.add(new NetBulkPlacementPlan.Target(
                            targetPos,
                            stateFor(kind, level, targetPos, planeAxis, facing)));
                }
            }

            return new NetBulkPlacementPlan(
                    kind,
                    pos1.m_7949_(),
                    pos2.m_7949_(),
                    planeAxis,
                    facing,
                    width,
                    height,
                    List.copyOf(targets));
        }

        throw new InvalidSelectionException(MESSAGE_INVALID_PLANE);
    }

    /**
     * Precedence: carpet kinds get Y; an explicit X or Z request wins; next comes facing's axis
     * (m_122434_) when it is horizontal; only a vertical facing falls through to the selection
     * shape.
     */
    static Direction.Axis resolvePlaneAxis(NetBulkPlacementKind kind,
            BlockPos pos1,
            BlockPos pos2,
            Direction.Axis requestedPlaneAxis,
            Direction facing) throws InvalidSelectionException {
        if (kind.isCarpet()) {
            return Direction.Axis.Y;
        }

        if (requestedPlaneAxis == Direction.Axis.X || requestedPlaneAxis == Direction.Axis.Z) {
            return requestedPlaneAxis;
        }

        if (facing.m_122434_() == Direction.Axis.X || facing.m_122434_() == Direction.Axis.Z) {
            return facing.m_122434_();
        }

        // The wall runs along the longer horizontal span, and ties pick Z: pos1 (0,0,0), pos2
        // (5,3,2) gives dx 5 and dz 2, so Z; a selection with no horizontal extent gives no
        // direction and is rejected.
        int dx = Math.abs(pos2.m_123341_() - pos1.m_123341_());
        int dz = Math.abs(pos2.m_123343_() - pos1.m_123343_());
        if (dx == 0 && dz == 0) {
            throw new InvalidSelectionException(MESSAGE_INVALID_PLANE);
        }

        return dx >= dz ? Direction.Axis.Z : Direction.Axis.X;
    }

    /**
     * The same resolution with no request, so it reports the axis that facing or the selection
     * shape would pick.
     */
    static Direction.Axis preferredPlaneAxis(NetBulkPlacementKind kind,
            BlockPos pos1,
            BlockPos pos2,
            Direction facing) throws InvalidSelectionException {
        return resolvePlaneAxis(kind, pos1, pos2, null, facing);
    }

    /**
     * Starts from the block's default state (m_49966_) and changes only properties that the state
     * reports having, so kinds without them keep the default state.
     */
    private static BlockState stateFor(NetBulkPlacementKind kind,
            BlockGetter level,
            BlockPos pos,
            Direction.Axis planeAxis,
            Direction facing) {
        BlockState state = kind.block().m_49966_();

        // The X plane turns on the first two boolean properties and the Z plane the other two;
        // each pair is off for the opposite plane.
        if (kind == NetBulkPlacementKind.ANTI_DRONE_NET) {
            state = setIfPresent(state, BlockStateProperties.f_61368_, planeAxis == Direction.Axis.X);
            state = setIfPresent(state, BlockStateProperties.f_61370_, planeAxis == Direction.Axis.X);
            state = setIfPresent(state, BlockStateProperties.f_61369_, planeAxis == Direction.Axis.Z);
            state = setIfPresent(state, BlockStateProperties.f_61371_, planeAxis == Direction.Axis.Z);
        } else if (kind == NetBulkPlacementKind.ANTI_DRONE_NET_PANEL && state.m_61138_(AntiDroneNetPanelBlock.TYPE)) {
            SlabType slabType = switch (facing) {
                case DOWN -> SlabType.TOP;
                case UP -> SlabType.BOTTOM;
                default -> SlabType.DOUBLE;
            };
            state = state.m_61124_(AntiDroneNetPanelBlock.TYPE, slabType);
        }

        // f_61362_ follows whether the level's fluid at pos matches Fluids.f_76193_; with a null
        // level it keeps its default.
        if (state.m_61138_(BlockStateProperties.f_61362_) && level != null) {
            state = state.m_61124_(BlockStateProperties.f_61362_, level.m_6425_(pos).m_192917_(Fluids.f_76193_));
        }

        return state;
    }

    /**
     * Returns the state unchanged when it lacks the property.
     */
    private static BlockState setIfPresent(BlockState state, BooleanProperty property, boolean value) {
        return state.m_61138_(property) ? state.m_61124_(property, value) : state;
    }

    /**
     * The product is taken as a long so width*height cannot overflow int; a 100x100 selection with
     * maxBlocks 5000 is too large even if each side is within its limit.
     */
    private static void validateSize(int width, int height, int maxWidth, int maxHeight, int maxBlocks)
            throws InvalidSelectionException {
        if (width < 1 || height < 1) {
            throw new InvalidSelectionException(MESSAGE_INVALID_PLANE);
        }
        if (width > maxWidth || height > maxHeight || ((long) width * height) > maxBlocks) {
            throw new InvalidSelectionException(MESSAGE_TOO_LARGE);
        }
    }

    /**
     * Checked exception whose message is the key itself, so callers can turn it into translated
     * feedback.
     */
    static final class InvalidSelectionException extends Exception {
        private final String messageKey;

        InvalidSelectionException(String messageKey) {
            super(messageKey);
            this.messageKey = messageKey;
        }

        String messageKey() {
            return this.messageKey;
        }
    }
}
