/*
 * Ad callbacks that update Game's shared ad flags and layout. a(u) sizes adContainer to the ad
 * view at the corner chosen by Game.adOnTop and marks the ad loaded and visible. a(u, C) falls
 * back to mobfoxHack(2) only while no ad has loaded. b(u) adds 20 bonus points, refreshes the ads,
 * increments the "numbers" preference and requests a scene redraw.
 */
package com.obnevo.svoyaigra;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.FrameLayout;

class GameAdListener
    implements com.google.ads.P
{

    final Game game;

    GameAdListener(Game game)
    {
        this.game = game;
    }

    @Override
    public void a(com.google.ads.u adview)
    {
        Game.adContainer.setLayoutParams(new FrameLayout.LayoutParams(Game.adView.getWidth(), Game.adView.getHeight(), (Game.adOnTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.RIGHT));
        Game.adLoaded = true;
        Game.adVisible = true;
    }

    @Override
    public void a(com.google.ads.u adview, com.google.ads.C c)
    {
        if (!Game.adLoaded)
            game.mobfoxHack(2);
    }

    @Override
    public void b(com.google.ads.u adview)
    {
        Game.bonusPoints += 20;
        Game.updateAds();
        int i;
        SharedPreferences sharedpreferences;
        SharedPreferences.Editor editor;
        // Preference failures are swallowed so the redraw below still happens.
        try
        {
            sharedpreferences = Game.instance.getPreferences(Context.MODE_PRIVATE);
            i = 1 + sharedpreferences.getInt("numbers", 0);
            editor = sharedpreferences.edit();
            editor.putInt("numbers", i);
            editor.commit();
        }
        catch (Exception exception) { }
        Game.scene.needsRedraw = true;
    }

    @Override
    public void c(com.google.ads.u adview)
    {
    }

    @Override
    public void d(com.google.ads.u adview)
    {
    }
}
