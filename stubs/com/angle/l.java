// Stand-in for the Angle 2D engine: the scene object, a node holding child objects that are
// stepped and drawn in the order they were added.
package com.angle;

import javax.microedition.khronos.opengles.GL10;

public class l
{
    /** Children, first added first; replaced (never changed in place) on add and remove. */
    public l[] aq = new l[0];
    /** Set when the object wants the next frame redrawn. */
    public boolean needsRedraw;
    private l parent;

    public l n()
    {
        return parent;
    }

    /** Adds a child at the top (moving it from its old parent) and calls its a() hook. */
    public l a(l child)
    {
        if (child.parent != null)
        {
            child.parent.c(child);
        }
        l[] children = new l[aq.length + 1];
        System.arraycopy(aq, 0, children, 0, aq.length);
        children[aq.length] = child;
        aq = children;
        child.parent = this;
        child.a();
        needsRedraw = true;
        return child;
    }

    /** Removes a child and calls its b_() hook; does nothing for an object that is not a child. */
    public void c(l child)
    {
        for (int i = 0; i < aq.length; i++)
        {
            if (aq[i] == child)
            {
                l[] children = new l[aq.length - 1];
                System.arraycopy(aq, 0, children, 0, i);
                System.arraycopy(aq, i + 1, children, i, aq.length - i - 1);
                aq = children;
                child.parent = null;
                child.b_();
                needsRedraw = true;
                return;
            }
        }
    }

    /** Called after the object is added to a parent. */
    public void a()
    {
    }

    /** Called after the object is removed from its parent. */
    public void b_()
    {
    }

    /** Steps each child by dt seconds. */
    public void update(float dt)
    {
        for (l child : aq)
        {
            child.update(dt);
        }
    }

    /** Draws each child. */
    public void a(GL10 gl)
    {
        for (l child : aq)
        {
            child.a(gl);
        }
    }

    /** Whether any child is busy. */
    public boolean i()
    {
        for (l child : aq)
        {
            if (child.i())
            {
                return true;
            }
        }
        return false;
    }
}
