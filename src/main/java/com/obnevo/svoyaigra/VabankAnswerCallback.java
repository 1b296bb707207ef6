/*
 * Records a reply to a va-bank offer. Any non-null value bids the player's whole score, makes them
 * the leader and shows the va-bank label; null is a pass with bid -1. Both cases set stage 18 with
 * a 2.0 time offset.
 */
package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class VabankAnswerCallback
    implements StringCallback
{

    public void onValue(String s)
    {
        if(s != null)
        {
            screen.bids[index] = screen.players[index].getScore();
            screen.auctionIndex = index;
            screen.players[index].setAnswerText(Game.context.getString(R.string.va_bank));
        } else
        {
            screen.bids[index] = -1;
            screen.players[index].setAnswerText(Game.context.getString(R.string.skip));
        }
        screen.stage = 18;
        screen.timeOffset = 2.0F;
    }

    final GameScreen screen;
    final int index;

    VabankAnswerCallback(GameScreen s, int i){
        super();
        screen = s;
        index = i;
    }
}
