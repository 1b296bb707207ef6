// Stand-in for the Angle 2D engine: a texture. Loading gives it a GL id; nothing is uploaded.
package com.angle;

import javax.microedition.khronos.opengles.GL10;

public class o
{
    private static int lastId;
    /** GL texture id, 0 until loaded. */
    public int c;

    public void a(GL10 gl)
    {
        c = ++lastId;
    }
}
