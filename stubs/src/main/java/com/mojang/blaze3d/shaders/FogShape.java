// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package com.mojang.blaze3d.shaders;

public enum FogShape { SPHERE, CYLINDER }
