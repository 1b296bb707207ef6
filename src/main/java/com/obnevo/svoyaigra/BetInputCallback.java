/*
 * Checks the local player's typed bet. A whole number from 1 up to their score becomes their bid
 * and sets stage 26, while zero, too large or unparsable input calls promptBet again with true.
 */
package com.obnevo.svoyaigra;

class BetInputCallback
    implements StringCallback
{

    public void onValue(String s)
    {
        int bet = 0;
        try
        {
            bet = Integer.parseInt(s);
        }
        catch(Exception e) { }
        if(bet > 0 && bet<=task.screen.players[task.screen.localPlayer].getScore())
        {
            task.screen.bids[task.screen.localPlayer] = bet;
            task.screen.stage = 26;
        } else
        {
            task.screen.promptBet(task.index, true);
        }
    }

    final BetPromptTask task;

    BetInputCallback(BetPromptTask s){
        super();
        task = s;
    }
}
