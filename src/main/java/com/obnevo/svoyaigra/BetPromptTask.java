/*
 * Opens a bet text input with the your_bet string and a BetInputCallback; the enter_digit text,
 * filled with 0 and the player's score, is passed only when maxBet is true, otherwise null.
 */
package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class BetPromptTask
    implements Runnable
{

    public void run()
    {
        Game.instance.showTextInput(maxBet ? String.format(Game.context.getString(R.string.enter_digit), 0, screen.players[index].getScore()) : null, Game.context.getString(R.string.your_bet), new BetInputCallback(this));
    }

    final GameScreen screen;
    final boolean maxBet;
    final int index;

    BetPromptTask(GameScreen s, boolean b, int i){
        super();
        screen = s;
        maxBet = b;
        index = i;
    }
}
