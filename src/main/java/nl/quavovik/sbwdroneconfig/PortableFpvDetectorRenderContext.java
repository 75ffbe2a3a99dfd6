/*
 * Counts nested offscreen render passes so other code can ask whether one is running.
 */
package nl.quavovik.sbwdroneconfig;

public final class PortableFpvDetectorRenderContext {
    /**
     * A counter, not a flag: two begins and one end still report rendering, and extra ends never
     * go below zero.
     */
    private static int offscreenRenderDepth;

    private PortableFpvDetectorRenderContext() {
    }

    static void beginOffscreenRender() {
        offscreenRenderDepth++;
    }

    static void endOffscreenRender() {
        if (offscreenRenderDepth > 0) {
            offscreenRenderDepth--;
        }
    }

    public static boolean isOffscreenRendering() {
        return offscreenRenderDepth > 0;
    }
}
