/* Stand-in for the Bukkit API, not the real one: a mutable 3D vector; arithmetic changes this vector and returns it. */
package org.bukkit.util;

public class Vector implements Cloneable {
	protected double x, y, z;

	public Vector() {}

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public int getBlockX() { return (int) Math.floor(x); }
	public int getBlockY() { return (int) Math.floor(y); }
	public int getBlockZ() { return (int) Math.floor(z); }
	public Vector setX(double x) { this.x = x; return this; }
	public Vector setY(double y) { this.y = y; return this; }
	public Vector setZ(double z) { this.z = z; return this; }

	public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
	public Vector subtract(Vector v) { x -= v.x; y -= v.y; z -= v.z; return this; }
	public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
	public Vector multiply(Vector v) { x *= v.x; y *= v.y; z *= v.z; return this; }
	public double length() { return Math.sqrt(x * x + y * y + z * z); }
	public Vector normalize() { return multiply(1 / length()); }
	public double distance(Vector v) { return clone().subtract(v).length(); }

	public static Vector getMinimum(Vector a, Vector b) { return new Vector(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z)); }
	public static Vector getMaximum(Vector a, Vector b) { return new Vector(Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z)); }

	@Override
	public Vector clone() { return new Vector(x, y, z); }

	@Override
	public boolean equals(Object o) { return o instanceof Vector && ((Vector) o).x == x && ((Vector) o).y == y && ((Vector) o).z == z; }

	@Override
	public int hashCode() { return Double.hashCode(x) ^ Double.hashCode(y) * 31 ^ Double.hashCode(z) * 961; }

	@Override
	public String toString() { return x + "," + y + "," + z; }
}
