// Stand-in for the Angle 2D engine: a 2D position (x in a, y in b).
package com.angle;

public class Vector2
{
    public float a, b;

    public void a(float x, float y)
    {
        a = x;
        b = y;
    }
}
