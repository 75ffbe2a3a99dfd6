package nl.quavovik.sbwdroneconfig;

import net.minecraft.util.Mth;

final class DroneChunkGeometry {
    private DroneChunkGeometry() {
    }

    /** The chunk (or section) coordinate of a block coordinate: -0.5 lies in chunk -1. */
    static int chunk(double coordinate) {
        return Mth.m_14107_(coordinate) >> 4;
    }
}
