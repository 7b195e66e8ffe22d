/* Stand-in for Forge's RenderPlayerEvent, written from the mod's calls. */
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the FORGE bus around drawing a player's model. */
public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;

    protected RenderPlayerEvent(Player player, PoseStack poseStack, MultiBufferSource multiBufferSource) {
        this.player = player;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
    }

    public Player getEntity() { return player; }

    public PoseStack getPoseStack() { return poseStack; }

    /** Before the model is drawn. */
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, PoseStack poseStack, MultiBufferSource multiBufferSource) { super(player, poseStack, multiBufferSource); }
    }

    /** After the model is drawn. */
    public static class Post extends RenderPlayerEvent {
        public Post(Player player, PoseStack poseStack, MultiBufferSource multiBufferSource) { super(player, poseStack, multiBufferSource); }
    }
}
