/* Stand-in for Minecraft's Bootstrap, written from the mod's calls. */
package net.minecraft.server;

/** Fills the registries with the game's own entries before any mod registers. */
public class Bootstrap {
    private static final String[] CONTENT = {
        "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.world.effect.MobEffects",
        "net.minecraft.core.particles.ParticleTypes", "net.minecraft.sounds.SoundEvents", "net.minecraft.world.item.alchemy.Potions",
        "net.minecraft.world.entity.EntityType", "net.minecraft.world.inventory.MenuType", "net.minecraft.world.item.crafting.RecipeSerializer",
    };
    private static boolean done;

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        for (String c : CONTENT) {
            try {
                Class.forName(c, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
