// Stand-in for the Angle 2D engine: a text. It measures with its font's fixed advance and draws no
// glyphs.
package com.angle;

public class A extends l
{
    public s h;
    public String d;
    /** Position of the text. */
    public Vector2 j = new Vector2();
    /** Alpha. */
    public float p = 1;
    /** Wrap width in pixels, 0 for none. */
    public int q;
    /** Scale. */
    public float u = 1;

    public A(s font, String text, int x, int y, int align)
    {
        h = font;
        d = text;
        j.a(x, y);
    }

    public A(s font, String text, int x, int y, int align, float r, float g, float b, float a)
    {
        this(font, text, x, y, align);
        a(r, g, b, a);
    }

    public void b(String text)
    {
        d = text;
        needsRedraw = true;
    }

    /** Colour of the text. */
    public void a(float r, float g, float b, float a)
    {
    }

    /** Unscaled width of a string on one line. */
    public int d(String text)
    {
        int width = 0;
        for (int n = 0; n < text.length(); n++)
        {
            width += h.c(text.charAt(n));
        }
        return width;
    }

    /** Width on screen: the widest line, at most the wrap width, times the scale. */
    public float c()
    {
        int width = 0;
        for (String line : d.split("\n"))
        {
            width = Math.max(width, q > 0 ? Math.min(d(line), q) : d(line));
        }
        return width * u;
    }

    /** Height on screen: the number of lines, wrapped ones included, times the font size and scale. */
    public float f()
    {
        int lines = 0;
        for (String line : d.split("\n"))
        {
            lines += q > 0 ? Math.max(1, (d(line) + q - 1) / q) : 1;
        }
        return lines * h.size * u;
    }
}
