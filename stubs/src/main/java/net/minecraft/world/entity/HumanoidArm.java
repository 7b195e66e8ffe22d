/* Stand-in for Minecraft's HumanoidArm, written from the mod's calls. */
package net.minecraft.world.entity;

public enum HumanoidArm {
      LEFT, RIGHT
}
