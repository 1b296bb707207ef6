/*
 * Runnable that moves Game.adContainer to the top-right or bottom-right corner and sizes it to the
 * ad view's current size.
 */
package com.obnevo.svoyaigra;

import android.view.Gravity;
import android.widget.FrameLayout;

final class AdLayoutTask
    implements Runnable
{

    AdLayoutTask(boolean onTop)
    {
        this.onTop = onTop;
    }

    @Override
    public void run()
    {
        // Fallback size, used only when Game.adView does not exist yet.
        int i = 350;
        int j = 50;
        if (Game.adView != null)
        {
            i = Game.adView.getWidth();
            j = Game.adView.getHeight();
        }
        // Kept in shared static state so GameAdListener's re-layout uses the same corner.
        Game.adOnTop = onTop;
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(i, j, (Game.adOnTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.RIGHT);
        Game.adContainer.setLayoutParams(layoutparams);
    }

    final boolean onTop;
}
