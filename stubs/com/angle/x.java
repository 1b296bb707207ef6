// Stand-in for the Angle 2D engine: a sprite at a position, drawn from its layout (draws nothing).
package com.angle;

public class x extends l
{
    public q l;
    /** Scale. */
    public float j = 1;
    /** Rotation in degrees. */
    public float k;

    public x(int px, int py, q layout)
    {
        l = layout;
    }
}
