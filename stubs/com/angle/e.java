// Stand-in for the Angle 2D engine: a sound from a raw resource. It keeps only whether it plays;
// no audio is played.
package com.angle;

import android.content.Context;

public class e extends l
{
    private boolean playing;

    public e(Context context, int rawId)
    {
    }

    public void a(float volume, boolean loop)
    {
        playing = true;
    }

    public void e()
    {
        playing = false;
    }

    public boolean h()
    {
        return playing;
    }
}
