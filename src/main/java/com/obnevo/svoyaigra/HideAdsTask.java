/*
 * Each ad view is null-checked and stopped with d() only when it is not already GONE, so repeated
 * runs skip views that are already hidden. Game.adVisible is cleared only in the adView branch.
 */
package com.obnevo.svoyaigra;

import android.view.View;

/**
 * Stops and hides both ad views and their container.
 */
final class HideAdsTask
    implements Runnable
{

    HideAdsTask()
    {
    }

    @Override
    public void run()
    {
        if (Game.adView != null && Game.adView.getVisibility() != View.GONE)
        {
			Game.adView.d();
			Game.adView.setVisibility(View.GONE);
			Game.adVisible = false;

        }
        if (Game.mobFoxView != null && Game.mobFoxView.getVisibility() != View.GONE)
        {
            Game.mobFoxView.d();
            Game.mobFoxView.setVisibility(View.GONE);
        }
        if (Game.adContainer != null)
            Game.adContainer.setVisibility(View.GONE);
    }
}
