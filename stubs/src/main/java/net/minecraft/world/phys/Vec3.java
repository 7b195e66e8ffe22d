/* Stand-in for Minecraft's Vec3, written from the mod's calls. */
package net.minecraft.world.phys;

/** An immutable 3D vector of doubles. */
public class Vec3 {
    // ZERO
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    // x
    public final double f_82479_;
    // y
    public final double f_82480_;
    // z
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        f_82479_ = x;
        f_82480_ = y;
        f_82481_ = z;
    }

    // x
    public double m_7096_() { return f_82479_; }

    // y
    public double m_7098_() { return f_82480_; }

    // z
    public double m_7094_() { return f_82481_; }

    // add(x, y, z)
    public Vec3 m_82520_(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); }

    // add(Vec3)
    public Vec3 m_82549_(Vec3 o) { return m_82520_(o.f_82479_, o.f_82480_, o.f_82481_); }

    // subtract(Vec3)
    public Vec3 m_82546_(Vec3 o) { return m_82520_(-o.f_82479_, -o.f_82480_, -o.f_82481_); }

    // scale
    public Vec3 m_82490_(double k) { return new Vec3(f_82479_ * k, f_82480_ * k, f_82481_ * k); }

    // dot
    public double m_82526_(Vec3 o) { return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_; }

    // cross
    public Vec3 m_82537_(Vec3 o) {
        return new Vec3(f_82480_ * o.f_82481_ - f_82481_ * o.f_82480_,
                f_82481_ * o.f_82479_ - f_82479_ * o.f_82481_,
                f_82479_ * o.f_82480_ - f_82480_ * o.f_82479_);
    }

    // lengthSqr
    public double m_82556_() { return m_82526_(this); }

    // length
    public double m_82553_() { return Math.sqrt(m_82556_()); }

    // normalize: a near-zero vector gives ZERO
    public Vec3 m_82541_() {
        double len = m_82553_();
        return len < 1.0E-4 ? f_82478_ : m_82490_(1.0 / len);
    }

    // distanceToSqr
    public double m_82557_(Vec3 o) { return m_82546_(o).m_82556_(); }

    // distanceTo
    public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }

    @Override
    public boolean equals(Object o) {
        // With ==, 0.0 and -0.0 count as equal and a NaN part never matches; the game compares
        // each part with Double.compare, where the reverse holds.
        return o instanceof Vec3 v && v.f_82479_ == f_82479_ && v.f_82480_ == f_82480_ && v.f_82481_ == f_82481_;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(f_82479_, f_82480_, f_82481_); }

    @Override
    public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
