// Stand-in for Minecraft's Transparency: how a baked quad's material blends (plain: nothing is drawn).
package com.mojang.blaze3d.platform;

public enum Transparency { NONE, TRANSLUCENT }
