/* Stand-in for Forge's FMLEnvironment, written from the mod's calls. */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The client, as in single-player: one JVM runs the integrated server and the client. */
    public static final Dist dist = Dist.CLIENT;
}
