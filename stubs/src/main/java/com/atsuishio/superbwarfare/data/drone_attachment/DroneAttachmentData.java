// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.data.drone_attachment;

import com.google.gson.JsonObject;

/** How an item rides on a drone: what it drops, how it is shown, whether the drone becomes a kamikaze. */
public class DroneAttachmentData {
    public final boolean isKamikaze;
    public final float xLength = 0.0F;
    public final float zLength = 0.0F;
    public final float tickCount = -1.0F;
    private final String entity;

    public DroneAttachmentData(String entity, boolean isKamikaze) {
        this.entity = entity;
        this.isKamikaze = isKamikaze;
    }

    public String dropEntity() {
        return entity;
    }

    public String displayEntity() {
        return entity;
    }

    /** Extra NBT for the dropped entity; none of the table's entries has any. */
    public JsonObject dropData() {
        return null;
    }

    public JsonObject displayData() {
        return null;
    }

    public float[] scale() {
        return new float[]{1.0F, 1.0F, 1.0F};
    }

    public float[] offset() {
        return new float[]{0.0F, 0.0F, 0.0F};
    }

    public float[] rotation() {
        return new float[]{0.0F, 0.0F, 0.0F};
    }
}
