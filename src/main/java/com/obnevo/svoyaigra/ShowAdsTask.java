package com.obnevo.svoyaigra;

import android.view.View;

final class ShowAdsTask
    implements Runnable
{

    ShowAdsTask()
    {
    }

    @Override
    public void run()
    {
        // Makes the ad views visible and requests fresh ads; adLoaded resets
        // until the load callback.
        if (Game.adView != null)
        {
            Game.adView.setVisibility(View.VISIBLE);
            Game.adLoaded = false;
            Game.adView.a(new com.google.ads.L());
        }
        if (Game.mobFoxView != null)
        {
            Game.mobFoxView.setVisibility(View.VISIBLE);
            Game.mobFoxView.e();
            Game.mobFoxView.c();
        }
        if (Game.adContainer != null)
            Game.adContainer.setVisibility(View.VISIBLE);
    }
}
