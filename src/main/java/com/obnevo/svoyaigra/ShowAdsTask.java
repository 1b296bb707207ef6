package com.obnevo.svoyaigra;

final class ShowAdsTask
    implements Runnable
{

    ShowAdsTask()
    {
    }

    @Override
    public void run()
    {
        // Makes the ad views visible (0 is View.VISIBLE) and requests fresh ads; adLoaded resets
        // until the load callback.
        if (Game.adView != null)
        {
            Game.adView.setVisibility(0);
            Game.adLoaded = false;
            Game.adView.a(new com.google.ads.L());
        }
        if (Game.mobFoxView != null)
        {
            Game.mobFoxView.setVisibility(0);
            Game.mobFoxView.e();
            Game.mobFoxView.c();
        }
        if (Game.adContainer != null)
            Game.adContainer.setVisibility(0);
    }
}
