package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

/**
 * Handles an auction bet. Null means skip; input that does not parse counts as 0 and is then asked
 * for again.
 */
class BetAnswerCallback
    implements StringCallback
{

        public void onValue(String s)
        {
            int bet = 0;
            if(s == null)
            {
                round.scores[index] = -1;
                round.cells[index].setAnswerText(Game.context.getString(R.string.skip));
                round.stage = 18;
                round.stageDelay = 2.0F;
            } else
            {
                try{
                    bet = Integer.parseInt(s);
                }
                catch (Exception e){

                }
                // bets are whole hundreds
                bet = bet/100*100;

                int expected = round.game.settings.priceFactor * round.roundNumber * 100;
                int max = 0;
                for(int j = 0; j < round.scores.length; j++) {
                    if(max < round.scores[j]) {
                        max = round.scores[j];
                    }
                }
                // A bet must beat both the highest current bet and the nominal price.
                if(max < expected) {
                    max = expected;
                }
                // The nominal price is accepted as long as nobody has bid yet or it beats the last
                // bid.
                if(bet/100*100 == expected && (round.lastAnswerIndex < 0 || bet/100*100 > round.scores[round.lastAnswerIndex]))
                {
                    round.scores[index] = bet/100*100;
                    round.lastAnswerIndex = index;
                    round.cells[index].setAnswerText(Game.context.getString(R.string.nominal));
                    round.stage = 18;
                    round.stageDelay = 2.0F;
                } else if((bet/100*100 > 0 && bet/100*100<=(round.cells[index].getScore()) && bet/100*100>max) || bet == 1)
                {
                    if(bet/100*100 <= max) {
                        bet = bet/100*100 + 100;
                        if(bet > round.cells[index].getScore()) {
                            bet = round.cells[index].getScore();
                        }
                    }
                    round.scores[index] = bet;
                    round.lastAnswerIndex = index;
                    // A bet equal to the whole score is shown as all-in.
                    if(round.cells[index].getScore() == bet)
                        round.cells[index].setAnswerText(Game.context.getString(R.string.va_bank));
                    else
                        round.cells[index].setAnswerText("" + round.scores[index]);
                    round.stage = 18;
                    round.stageDelay = 2.0F;
                } else
                {
                    // Any other bet asks again.
                    round.askAuctionBet(index);
                }
            }
        }

        final GameScreen round;
        final int index;

    BetAnswerCallback(GameScreen s, int i){
        super();
        round = s;
        index = i;
    }
}
