/*
 * Handles the result of a player-name prompt for slot index. A non-empty name is stored and
 * prompting continues, while null or blank input cuts the player list down to the slots before
 * index. Unless another prompt is opened, the answer buttons are then relabeled with the remaining
 * names.
 */
package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

class PlayerNameCallback2
    implements StringCallback
{

    PlayerNameCallback2(GameScreen gamescreen, int i)
    {
        screen = gamescreen;
        index = i;
    }

    public void onValue(String s)
    {
        // For index 0 or 1 this opens the prompt for slot 2 and returns before any relabeling.
        // Slot 2 instead ends prompting with stage 0.
        if (s != null && s.trim().length() > 0)
        {
            GameScreen.players[index].text = s;
            GameScreen.players[index].titleView.b(GameScreen.players[index].text);
            if (index < 2)
            {
                screen.askPlayerName(Game.context.getString(R.string.name_third), 2);
                return;
            } else
            {
                screen.stage = 0;
            }
        } else
        {
            // Keeps players 0..index-1. Cancelling slot 1 leaves one player and drops
            // answerButton2 and answerButton3, so only answerButton is relabeled below.
            PlayerView remaining[] = new PlayerView[index];
            for (int i = 0; i < index; i++)
            {
                remaining[i] = GameScreen.players[i];
            }

            if (index == 1)
            {
                screen.answerButton2 = null;
                screen.answerButton3 = null;
            } else
            if (index == 2)
            {
                screen.answerButton3 = null;
            }
            GameScreen.players = remaining;
            // Score, bet and answer arrays are reallocated to the new player count, so their
            // lengths always match players and earlier values are dropped.
            GameScreen.bids = new int[GameScreen.players.length];
            screen.done = new boolean[GameScreen.players.length];
            screen.inFinal = new boolean[GameScreen.players.length];
            screen.stage = 0;
        }
        screen.answerButton.image = new com.angle.A(Game.nameFont, GameScreen.players[0].text, 0, 0, 1);
        screen.answerButton.alignment = 2;
        if (screen.answerButton2 != null)
        {
            screen.answerButton2.image = new com.angle.A(Game.nameFont, GameScreen.players[1].text, 0, 0, 1);
            screen.answerButton2.alignment = 2;
        }
        if (screen.answerButton3 != null)
        {
            screen.answerButton3.image = new com.angle.A(Game.nameFont, GameScreen.players[2].text, 0, 0, 1);
            screen.answerButton3.alignment = 2;
        }
    }

    final GameScreen screen;
    final int index;
}
