// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.data;

import com.atsuishio.superbwarfare.data.drone_attachment.DroneAttachmentData;
import java.util.Map;

/** SBW's data tables; here only the drone attachments, keyed by item id, as a plain in-code table. */
public final class CustomData {
    public static final Map<String, DroneAttachmentData> DRONE_ATTACHMENT = Map.of(
            "superbwarfare:mortar_shell", new DroneAttachmentData("superbwarfare:mortar_shell", false),
            "superbwarfare:rpg_rocket_standard", new DroneAttachmentData("superbwarfare:rpg_rocket_standard", true),
            "superbwarfare:c4_bomb", new DroneAttachmentData("superbwarfare:c4", false));

    private CustomData() {
    }
}
