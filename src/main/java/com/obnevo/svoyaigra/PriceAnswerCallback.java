package com.obnevo.svoyaigra;

class PriceAnswerCallback
    implements StringCallback
{

    /**
     * Input that does not parse counts as 0 and the same player is asked again. A valid sum moves
     * on to the next one.
     */
    public void onValue(String s)
    {
        int sum = 0;
        try
        {
            sum = Integer.parseInt(s);
        }
        catch(Exception e) { }
        // The limit is the asked player's own score. A sum of 1 is always accepted.
        if(sum > 0 && sum<=screen.players[index].getScore() || sum==1)
        {
            screen.bids[index] = sum;
            screen.askBet(index + 1);
        } else
        {
            screen.askBet(index);
        }
    }

    final GameScreen screen;
    final int index;

    PriceAnswerCallback(GameScreen s, int i){
        super();
        screen = s;
        index = i;
    }
}
