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
            round.scores[index] = -1;
            round.cells[index].setAnswerText(Game.context.getString(R.string.skip));
        } else
        {
            round.scores[index] = round.game.settings.priceFactor * round.roundNumber * 100;
            round.lastAnswerIndex = index;
            round.cells[index].setAnswerText(Game.context.getString(R.string.nominal));
        }
        // Both outcomes go to stage 18 after a 2-second delay.
        round.stage = 18;
        round.stageDelay = 2.0F;
    }

    final GameScreen round;
    final int index;

    NominalAnswerCallback(GameScreen panelrecord, int i){
        super();
        round = panelrecord;
        index = i;
    }
}
