/*
 * Lists the seven extra blocks of the tower footprint as x/z offsets from the master, defined for
 * a north-facing tower and rotated by facing. partPos adds the rotated offset and masterPos
 * subtracts it, so each undoes the other. For example, EAST (1, 0) facing SOUTH rotates to (-1,
 * 0), so the part sits one block toward negative x of the master.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

public enum RadarJammerTowerPart implements StringRepresentable {
    WEST_TWO_NORTH("west_two_north", -2, -1),
    NORTH_WEST("north_west", -1, -1),
    NORTH("north", 0, -1),
    EAST_NORTH("east_north", 1, -1),
    WEST_TWO("west_two", -2, 0),
    WEST("west", -1, 0),
    EAST("east", 1, 0);

    private final String serializedName;
    private final int xOffset;
    private final int zOffset;

    RadarJammerTowerPart(String serializedName, int xOffset, int zOffset) {
        this.serializedName = serializedName;
        this.xOffset = xOffset;
        this.zOffset = zOffset;
    }

    public BlockPos partPos(BlockPos masterPos, Direction facing) {
        int[] rotated = rotateOffset(xOffset, zOffset, facing);
        return masterPos.m_7918_(rotated[0], 0, rotated[1]);
    }

    public BlockPos masterPos(BlockPos partPos, Direction facing) {
        int[] rotated = rotateOffset(xOffset, zOffset, facing);
        return partPos.m_7918_(-rotated[0], 0, -rotated[1]);
    }

    /**
     * Quarter-turn rotation: NORTH_WEST (-1, -1) becomes (1, -1) for EAST, (1, 1) for SOUTH and
     * (-1, 1) for WEST; every other direction keeps the offset unchanged.
     */
    private static int[] rotateOffset(int x, int z, Direction facing) {
        return switch (facing) {
            case EAST -> new int[] { -z, x };
            case SOUTH -> new int[] { -x, -z };
            case WEST -> new int[] { z, -x };
            default -> new int[] { x, z };
        };
    }

    @Override
    public String m_7912_() {
        return serializedName;
    }
}
