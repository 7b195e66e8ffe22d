/* Stand-in for Minecraft's ItemRenderer, written from the mod's calls. */
package net.minecraft.client.renderer.entity;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Draws item models; each one drawn is recorded with where it landed in the world. */
public class ItemRenderer {
    // renderStatic
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
            MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) return;
        Vector3f at = pose.m_85850_().m_252922_().transformPosition(0, 0, 0, new Vector3f());
        Vector3f size = pose.m_85850_().m_252922_().getScale(new Vector3f());
        Vec3 cam = Minecraft.getInstance().f_91063_.m_109153_().m_90583_();
        Minecraft.record(String.format("item %s %s at %.2f %.2f %.2f scale %.2f light %X", ForgeRegistries.ITEMS.getKey(stack.m_41720_()),
                context, at.x + cam.f_82479_, at.y + cam.f_82480_, at.z + cam.f_82481_, size.x, light));
    }
}
