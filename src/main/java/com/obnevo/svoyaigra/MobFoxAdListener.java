/*
 * Ad listener whose a() clears Game.adVisible and calls Game.updateAds(), whose c() marks ads
 * loaded and visible, and whose other methods do nothing.
 */
package com.obnevo.svoyaigra;

class MobFoxAdListener
    implements com.mobfox.sdk.e
{

    MobFoxAdListener(Game game)
    {
        this.game = game;
    }

    @Override
    public void a(com.mobfox.sdk.s event)
    {
    }

    @Override
    public void a()
    {
        Game.adVisible = false;
        Game.updateAds();
    }

    @Override
    public void b()
    {
    }

    @Override
    public void c()
    {
        Game.adVisible = true;
        Game.adLoaded = true;
    }

    final Game game;
}
