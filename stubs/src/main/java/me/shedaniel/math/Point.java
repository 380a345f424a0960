// Stand-in for REI's math Point (not served).
package me.shedaniel.math;

public class Point {
    public int x;
    public int y;

    public Point(int x, int y) { this.x = x; this.y = y; }

    public int getX() { return x; }
    public int getY() { return y; }
}
