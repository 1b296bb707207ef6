package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class NominalAnswerCallback
        implements StringCallback
{

    /**
     * Null means skip: the score is set to -1. Otherwise the nominal price of the round is taken,
     * e.g. factor 1 in round 2 gives 200.
     */
    public void onValue(String s)
    {
        if(s == null)
        {
            round.bids[index] = -1;
            round.players[index].setAnswerText(Game.context.getString(R.string.skip));
        } else
        {
            round.bids[index] = round.selectedCell.owner.price * round.roundNumber * 100;
            round.auctionIndex = index;
            round.players[index].setAnswerText(Game.context.getString(R.string.nominal));
        }
        // Both outcomes go to stage 18 after a 2-second delay.
        round.stage = 18;
        round.timeOffset = 2.0F;
    }

    final GameScreen round;
    final int index;

    NominalAnswerCallback(GameScreen panelrecord, int i){
        super();
        round = panelrecord;
        index = i;
    }
}
