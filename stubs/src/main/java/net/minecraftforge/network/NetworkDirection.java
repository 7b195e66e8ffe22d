/* Stand-in for Forge's NetworkDirection, written from the mod's calls. */
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

public enum NetworkDirection {
    PLAY_TO_SERVER(LogicalSide.SERVER), PLAY_TO_CLIENT(LogicalSide.CLIENT);

    private final LogicalSide receptionSide;

    NetworkDirection(LogicalSide side) { this.receptionSide = side; }

    public LogicalSide getReceptionSide() { return receptionSide; }
}
