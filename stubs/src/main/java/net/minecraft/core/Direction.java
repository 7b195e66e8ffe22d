/* Stand-in for Minecraft's Direction, written from the mod's calls. */
package net.minecraft.core;

/** The six block faces, each with its axis and unit step. */
public enum Direction {
    DOWN(Axis.Y, 0, -1, 0), UP(Axis.Y, 0, 1, 0), NORTH(Axis.Z, 0, 0, -1), SOUTH(Axis.Z, 0, 0, 1),
    WEST(Axis.X, -1, 0, 0), EAST(Axis.X, 1, 0, 0);

    private final Axis axis;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(Axis axis, int stepX, int stepY, int stepZ) {
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    // getStepX
    public int m_122429_() { return stepX; }

    // getStepY
    public int m_122430_() { return stepY; }

    // getStepZ
    public int m_122431_() { return stepZ; }

    // getAxis
    public Axis m_122434_() { return axis; }

    // getOpposite
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }

    public enum Axis {
        X, Y, Z;

        // isVertical
        public boolean m_122478_() { return this == Y; }
    }
}
