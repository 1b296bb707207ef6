// Stand-in for the Angle 2D engine: the UI root that the surface view steps and draws and the
// activity hands its touches and keys to.
package com.angle;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class v extends l
{
    public Context w;
    /** The widget that gets touches first. */
    public l az;

    public v(AngleActivity activity)
    {
        w = activity;
    }

    public boolean a(KeyEvent event)
    {
        return false;
    }

    public boolean a(MotionEvent event)
    {
        return false;
    }
}
