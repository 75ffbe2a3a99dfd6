// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int PRESS = GLFW.GLFW_PRESS;
    public static final int KEY_H = GLFW.GLFW_KEY_H;
    public static final int KEY_S = GLFW.GLFW_KEY_S;
    public static final int KEY_V = GLFW.GLFW_KEY_V;
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_LEFT = GLFW.GLFW_KEY_LEFT;
    public static final int KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;
    public static final int KEY_UP = GLFW.GLFW_KEY_UP;
    public static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;

    public enum Type { KEYSYM }
}
