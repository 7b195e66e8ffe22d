/* Stand-in for Minecraft's BlockPos, written from the mod's calls. */
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** An immutable block position. */
public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // containing: the block holding a point
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(double x, double y, double z) { return m_274561_(x, y, z); }

    // containing(Vec3)
    public static BlockPos m_274446_(Vec3 p) { return m_274561_(p.f_82479_, p.f_82480_, p.f_82481_); }

    // getX
    public int m_123341_() { return x; }

    // getY
    public int m_123342_() { return y; }

    // getZ
    public int m_123343_() { return z; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    // immutable
    public BlockPos m_7949_() { return this; }

    // offset
    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

    // above
    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }

    // above(n)
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }

    // relative: the neighbour on a side
    public BlockPos m_121945_(Direction d) { return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_()); }

    // below
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }

    // distSqr to another position
    public double m_123331_(BlockPos o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    // closerThan: distSqr below dist squared
    public boolean m_123314_(BlockPos o, double dist) { return m_123331_(o) < dist * dist; }

    @Override
    public boolean equals(Object o) { return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
