// Stand-in for REI's math Rectangle (not served).
package me.shedaniel.math;

/**
 * Keeps far fewer methods than REI's Rectangle.
 */
public class Rectangle {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    public boolean contains(double px, double py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
