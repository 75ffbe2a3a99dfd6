// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.event;

public final class ClientEventHandler {
    /** The drone camera's current zoom factor (1 = no zoom); nothing zooms in the stand-in. */
    public static double droneFovLerp = 1.0;

    private ClientEventHandler() {
    }
}
