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
        // The bet must be from 1 to the current player's score. Anything else, including input
        // that does not parse, asks again with the hint.
        if(bet > 0 && bet<=task.round.players[task.round.localPlayer].getScore())
        {
            task.round.bids[task.round.localPlayer] = bet;
            task.round.stage = 26;
        } else
        {
            task.round.promptBet(task.index, true);
        }
    }

    final BetPromptTask task;

    BetInputCallback(BetPromptTask s){
        super();
        task = s;
    }
}
