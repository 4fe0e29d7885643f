// Stand-in of Minecraft 1.21.1 (Particle): plain replacement written from the mod's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** A client-side particle: position, motion, age and colour, moved one step per tick. */
public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98f;
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1;
    protected float roll, oRoll;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        // 4 to 40 ticks unless the subclass sets its own.
        this.lifetime = (int) (4.0f / (random.nextFloat() * 0.9f + 0.1f));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    /** Ages the particle, pulls it down by gravity, moves it and slows it by friction. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    /** Moves axis by axis; with physics on, a step into a motion-blocking block is cancelled. */
    public void move(double dx, double dy, double dz) {
        if (hasPhysics && level != null) {
            if (dy != 0 && blocked(x, y + dy, z)) {
                onGround = dy < 0;
                // Comes to rest on the block's top face (or just under its bottom face).
                double face = dy < 0 ? Math.floor(y + dy) + 1 : Math.floor(y + dy) - 0.001;
                dy = dy < 0 ? Math.min(0, face - y) : Math.max(0, face - y);
                yd = 0;
            } else {
                onGround = dy == 0 && onGround;
            }
            if (dx != 0 && blocked(x + dx, y + dy, z)) {
                dx = 0;
                xd = 0;
            }
            if (dz != 0 && blocked(x + dx, y + dy, z + dz)) {
                dz = 0;
                zd = 0;
            }
        }
        setPos(x + dx, y + dy, z + dz);
    }

    private boolean blocked(double px, double py, double pz) {
        BlockPos pos = new BlockPos((int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz));
        return level.getBlockState(pos).blocksMotion();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public abstract ParticleRenderType getRenderType();

    // Read-outs for the host.
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getXd() { return xd; }
    public double getYd() { return yd; }
    public double getZd() { return zd; }
    public int getAge() { return age; }
    public int getLifetime() { return lifetime; }
    public float getRed() { return rCol; }
    public float getGreen() { return gCol; }
    public float getBlue() { return bCol; }
    public float getAlpha() { return alpha; }
    public float getRoll() { return roll; }
    public boolean isOnGround() { return onGround; }
}
