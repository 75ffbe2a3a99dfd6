// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.core;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, Axis.Y), UP(0, 1, 0, Axis.Y), NORTH(0, 0, -1, Axis.Z), SOUTH(0, 0, 1, Axis.Z), WEST(-1, 0, 0, Axis.X), EAST(1, 0, 0, Axis.X);

    private static final Direction[] BY_YAW = {SOUTH, WEST, NORTH, EAST};
    final int stepX, stepY, stepZ;
    private final Axis axis;

    Direction(int x, int y, int z, Axis axis) { stepX = x; stepY = y; stepZ = z; this.axis = axis; }

    /** The horizontal direction a yaw (degrees) faces: 0 south, 90 west, 180 north, 270 east. */
    public static Direction m_122364_(double yaw) { return BY_YAW[(int) Math.floor(yaw / 90.0 + 0.5) & 3]; }

    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
    public Axis m_122434_() { return axis; }
    @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); }
    }
}
