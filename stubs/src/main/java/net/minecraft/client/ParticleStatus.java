// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client;

public enum ParticleStatus { ALL, DECREASED, MINIMAL }
