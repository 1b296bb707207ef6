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
            round.scores[index] = round.cells[index].getScore();
            round.lastAnswerIndex = index;
            round.cells[index].setAnswerText(Game.context.getString(R.string.va_bank));
        } else
        {
            round.scores[index] = -1;
            round.cells[index].setAnswerText(Game.context.getString(R.string.skip));
        }
        round.stage = 18;
        round.stageDelay = 2.0F;
    }

    final GameScreen round;
    final int index;

    VabankAnswerCallback(GameScreen s, int i){
        super();
        round = s;
        index = i;
    }
}
