// Stand-in for the Angle 2D engine: a font of one pixel size with a fixed advance per character.
package com.angle;

public class s
{
    /** The glyph texture. */
    public o a = new o();
    final int size;

    public s(int size)
    {
        this.size = size;
    }

    /** Advance of a character in pixels. */
    public int c(char ch)
    {
        return (int) Math.ceil(size * 0.6f);
    }
}
