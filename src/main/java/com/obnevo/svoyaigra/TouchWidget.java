/*
 * Base widget holding bounds and an enabled flag, and routing touches to child widgets. A child is
 * chosen on ACTION_DOWN by hit test and then receives the rest of the gesture. Setters for bounds,
 * position and enabled mark needsRedraw.
 */
package com.obnevo.svoyaigra;

import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Touch routing keeps the widget that took ACTION_DOWN as the active child until ACTION_UP or
 * ACTION_CANCEL, so a drag that leaves its bounds still reaches it.
 */
public class TouchWidget extends com.angle.l
{
protected float width;
protected float height;
private boolean enabled = true;
public float posX;

public float posY;
TouchWidget activeChild;

/**
 * Also reports true while a child holds the touch capture, besides whatever super.i() reports.
 */
@Override
public boolean i()
{
    return activeChild != null || super.i();
}

@Override
public void a(GL10 gl)
{
    super.a(gl);
}

public boolean dispatchTouch(MotionEvent motionevent)
{
    boolean handled;
    if (activeChild != null)
    {
        // On ACTION_UP (1) or ACTION_CANCEL (3) the event is delivered first and the capture is
        // released afterwards, so the child still sees its own release.
        if (motionevent.getAction() == MotionEvent.ACTION_UP || motionevent.getAction() == MotionEvent.ACTION_CANCEL)
        {
            handled = activeChild.dispatchTouch(motionevent);
            activeChild = null;
        } else
        {
            handled = activeChild.dispatchTouch(motionevent);
        }
    } else
    {
        handled = false;
        // With no captured child, only ACTION_DOWN is routed; moves or releases that start outside
        // any child return false.
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Scans aq from last to first, so among overlapping children the later one gets the
            // touch. Disabled children and entries that are not TouchWidget are skipped, and edges
            // count as inside.
            for (int i = aq.length - 1; i >= 0; i--)
            {
                if (!(aq[i] instanceof TouchWidget))
                {
                    continue;
                }
                TouchWidget touchwidget = (TouchWidget)aq[i];
                if (!touchwidget.isEnabled() || motionevent.getX() < touchwidget.posX || motionevent.getX() > touchwidget.posX + touchwidget.getWidth() || motionevent.getY() < touchwidget.posY || motionevent.getY() > touchwidget.posY + touchwidget.getHeight())
                {
                    continue;
                }
                activeChild = touchwidget;
                return touchwidget.dispatchTouch(motionevent);
            }
        }
    }
    return handled;
}

/**
 * Uses the same inclusive-edge test as the ACTION_DOWN hit check, through getWidth and getHeight
 * so overrides apply.
 */
public boolean containsPoint(float x, float y)
{
    return x >= posX && x <= posX + getWidth() && y >= posY && y <= posY + getHeight();
}

public boolean onKey(KeyEvent keyevent)
{
    return false;
}

public float getWidth()
{
    return width;
}

public float getHeight()
{
    return height;
}

/**
 * Enabled defaults to true; disabled widgets are skipped by the parent's ACTION_DOWN hit test.
 */
public void setEnabled(boolean enabled)
{
    this.enabled = enabled;
    needsRedraw = true;
}

public boolean isEnabled()
{
    return enabled;
}

public void setBounds(float x, float y, float width, float height)
{
    posX = x;
    posY = y;
    this.width = width;
    this.height = height;
    needsRedraw = true;
}

public void setPosition(float x, float y)
{
    posX = x;
    posY = y;
    needsRedraw = true;
}

public void reset()
{
    needsRedraw = true;
}

}
