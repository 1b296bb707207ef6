/*
 * Dialog click handler that opens the localized market_url through Game.openUrl and then finishes
 * Game.instance, whichever button was pressed.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;

import com.obnevo.svoyaigraeng.R;

class MarketClickListener
    implements DialogInterface.OnClickListener
{

    MarketClickListener(Game game)
    {
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        Game.openUrl(Game.res.getString(R.string.market_url));
        Game.instance.finish();
    }

    final Game game;
}
