// Stand-in for the Angle 2D engine: the activity that shows a surface view and hands touches and
// keys to its root.
package com.angle;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class AngleActivity extends Activity
{
    public AngleSurfaceView surfaceView;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (surfaceView != null && surfaceView.root != null && surfaceView.root.a(event))
        {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (surfaceView != null && surfaceView.root != null && surfaceView.root.a(event))
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (surfaceView != null && surfaceView.root != null && surfaceView.root.a(event))
        {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
