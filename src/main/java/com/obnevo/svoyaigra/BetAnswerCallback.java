/*
 * Handles one player's typed bet in an auction. A null answer is a pass, stored as bid -1 with the
 * skip label. An accepted bet is stored as the player's bid and makes them the leader through
 * auctionIndex. Anything else calls chooseBet for the same player. Passes and accepted bets both
 * set stage 18 with a 2.0 time offset.
 */
package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class BetAnswerCallback
    implements StringCallback
{

        public void onValue(String s)
        {
            int bet = 0;
            if(s == null)
            {
                screen.bids[index] = -1;
                screen.players[index].setAnswerText(Game.context.getString(R.string.skip));
                screen.stage = 18;
                screen.timeOffset = 2.0F;
            } else
            {
                // Unparsable text leaves bet at 0, and "950" becomes 900 below.
                try{
                    bet = Integer.parseInt(s);
                }
                catch (Exception e){

                }
                // bets are whole hundreds
                bet = bet/100*100;

                // This is the cell's nominal price: price 3 in round 2 gives 600. max is the
                // highest bid so far, raised to the nominal if it is lower.
                int expected = screen.selectedCell.owner.price * screen.roundNumber * 100;
                int max = 0;
                for(int j = 0; j < screen.bids.length; j++) {
                    if(max < screen.bids[j]) {
                        max = screen.bids[j];
                    }
                }
                if(max < expected) {
                    max = expected;
                }
                // With nominal 600, a leader's bid of 800 and a score of 1000: 600 is refused, 900
                // is stored, 1000 is stored with the va-bank label, and 1200 is refused.
                if(bet/100*100 == expected && (screen.auctionIndex < 0 || bet/100*100 > screen.bids[screen.auctionIndex]))
                {
                    screen.bids[index] = bet/100*100;
                    screen.auctionIndex = index;
                    screen.players[index].setAnswerText(Game.context.getString(R.string.nominal));
                    screen.stage = 18;
                    screen.timeOffset = 2.0F;
                } else if((bet/100*100 > 0 && bet/100*100<=(screen.players[index].getScore()) && bet/100*100>max) || bet == 1)
                {
                    if(bet/100*100 <= max) {
                        bet = bet/100*100 + 100;
                        if(bet > screen.players[index].getScore()) {
                            bet = screen.players[index].getScore();
                        }
                    }
                    screen.bids[index] = bet;
                    screen.auctionIndex = index;
                    if(screen.players[index].getScore() == bet)
                        screen.players[index].setAnswerText(Game.context.getString(R.string.va_bank));
                    else
                        screen.players[index].setAnswerText("" + screen.bids[index]);
                    screen.stage = 18;
                    screen.timeOffset = 2.0F;
                } else
                {
                    screen.chooseBet(index);
                }
            }
        }

        final GameScreen screen;
        final int index;

    BetAnswerCallback(GameScreen s, int i){
        super();
        screen = s;
        index = i;
    }
}
