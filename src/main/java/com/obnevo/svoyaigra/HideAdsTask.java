package com.obnevo.svoyaigra;

/**
 * Stops and hides both ad views and their container; 8 is View.GONE.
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
        // Skips views that are already hidden.
        if (Game.adView != null && Game.adView.getVisibility() != 8)
        {
			Game.adView.d();
			Game.adView.setVisibility(8);
			Game.adVisible = false;

        }
        if (Game.mobFoxView != null && Game.mobFoxView.getVisibility() != 8)
        {
            Game.mobFoxView.d();
            Game.mobFoxView.setVisibility(8);
        }
        if (Game.adContainer != null)
            Game.adContainer.setVisibility(8);
    }
}
