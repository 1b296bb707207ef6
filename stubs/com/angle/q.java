// Stand-in for the Angle 2D engine: the layout of a sprite, a crop of a drawable shown at a size.
package com.angle;

public class q
{
    /** Pivot x and y in crop pixels. */
    public float a, b;

    public q(AngleSurfaceView view, int width, int height, int drawableId, int cropX, int cropY, int cropWidth, int cropHeight)
    {
    }
}
