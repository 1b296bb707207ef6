/*
 * Records a player's reply to a nominal-bid offer. Null is a pass with bid -1 and the skip label;
 * anything else bids price times round times 100 and makes the player the auction leader. Both
 * cases set stage 18 with a 2.0 time offset.
 */
package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class NominalAnswerCallback
        implements StringCallback
{

    public void onValue(String s)
    {
        if(s == null)
        {
            screen.bids[index] = -1;
            screen.players[index].setAnswerText(Game.context.getString(R.string.skip));
        } else
        {
            screen.bids[index] = screen.selectedCell.owner.price * screen.roundNumber * 100;
            screen.auctionIndex = index;
            screen.players[index].setAnswerText(Game.context.getString(R.string.nominal));
        }
        screen.stage = 18;
        screen.timeOffset = 2.0F;
    }

    final GameScreen screen;
    final int index;

    NominalAnswerCallback(GameScreen s, int i){
        super();
        screen = s;
        index = i;
    }
}
