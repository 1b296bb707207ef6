// Stand-in for the Angle 2D engine: the view the scene is shown in. It has no GL thread: a frame
// runs when runFrame is called, stepping the root and drawing it to a GL that draws nothing.
package com.angle;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class AngleSurfaceView extends View
{
    /** Surface width and height in pixels. */
    public static int h, i;
    /** Scale of the surface against 800 x 600. */
    public static float j, k;

    /** Answers every call with 0, false or null. */
    static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class[] { GL10.class, GL11.class, GL11Ext.class },
            (proxy, method, args) -> method.getReturnType() == int.class ? (Object) 0
                    : method.getReturnType() == boolean.class ? (Object) false : null);

    v root;

    public AngleSurfaceView(Context context)
    {
        super(context);
    }

    public void setRoot(v root)
    {
        this.root = root;
    }

    /** Steps the root by dt seconds, then draws it. */
    public void runFrame(float dt)
    {
        root.update(dt);
        root.a(gl);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        h = width;
        i = height;
        j = width / 800f;
        k = height / 600f;
    }
}
