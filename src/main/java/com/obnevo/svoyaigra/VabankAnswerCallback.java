package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class VabankAnswerCallback
    implements StringCallback
{

    /**
     * Any non-null input means all-in, so the whole score is bet. Null means skip and sets the
     * score to -1.
     */
    public void onValue(String s)
    {
        if(s != null)
        {
            round.bids[index] = round.players[index].getScore();
            round.auctionIndex = index;
            round.players[index].setAnswerText(Game.context.getString(R.string.va_bank));
        } else
        {
            round.bids[index] = -1;
            round.players[index].setAnswerText(Game.context.getString(R.string.skip));
        }
        round.stage = 18;
        round.timeOffset = 2.0F;
    }

    final GameScreen round;
    final int index;

    VabankAnswerCallback(GameScreen s, int i){
        super();
        round = s;
        index = i;
    }
}
