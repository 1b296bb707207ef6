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
                round.bids[index] = -1;
                round.players[index].setAnswerText(Game.context.getString(R.string.skip));
                round.stage = 18;
                round.timeOffset = 2.0F;
            } else
            {
                try{
                    bet = Integer.parseInt(s);
                }
                catch (Exception e){

                }
                // bets are whole hundreds
                bet = bet/100*100;

                int expected = round.selectedCell.owner.price * round.roundNumber * 100;
                int max = 0;
                for(int j = 0; j < round.bids.length; j++) {
                    if(max < round.bids[j]) {
                        max = round.bids[j];
                    }
                }
                // A bet must beat both the highest current bet and the nominal price.
                if(max < expected) {
                    max = expected;
                }
                // The nominal price is accepted as long as nobody has bid yet or it beats the last
                // bid.
                if(bet/100*100 == expected && (round.auctionIndex < 0 || bet/100*100 > round.bids[round.auctionIndex]))
                {
                    round.bids[index] = bet/100*100;
                    round.auctionIndex = index;
                    round.players[index].setAnswerText(Game.context.getString(R.string.nominal));
                    round.stage = 18;
                    round.timeOffset = 2.0F;
                } else if((bet/100*100 > 0 && bet/100*100<=(round.players[index].getScore()) && bet/100*100>max) || bet == 1)
                {
                    if(bet/100*100 <= max) {
                        bet = bet/100*100 + 100;
                        if(bet > round.players[index].getScore()) {
                            bet = round.players[index].getScore();
                        }
                    }
                    round.bids[index] = bet;
                    round.auctionIndex = index;
                    // A bet equal to the whole score is shown as all-in.
                    if(round.players[index].getScore() == bet)
                        round.players[index].setAnswerText(Game.context.getString(R.string.va_bank));
                    else
                        round.players[index].setAnswerText("" + round.bids[index]);
                    round.stage = 18;
                    round.timeOffset = 2.0F;
                } else
                {
                    // Any other bet asks again.
                    round.chooseBet(index);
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
