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
        // A blank or cancelled name at this index ends name entry and leaves exactly index
        // players.
        if (s != null && s.trim().length() > 0)
        {
            GameScreen.playerCells[index].text = s;
            GameScreen.playerCells[index].titleView.b(GameScreen.playerCells[index].text);
            if (index < 2)
            {
                // Asks for the third name after the second one is given.
                screen.requestPlayerName(Game.context.getString(R.string.name_third), 2);
                return;
            } else
            {
                screen.phase = 0;
            }
        } else
        {
            // Copies the first index cells, so index 1 leaves one player and index 2 leaves two.
            QuestionCell aquestioncell[] = new QuestionCell[index];
            for (int i = 0; i < index; i++)
            {
                aquestioncell[i] = GameScreen.playerCells[i];
            }

            if (index == 1)
            {
                screen.player2 = null;
                screen.player3 = null;
            } else
            if (index == 2)
            {
                screen.player3 = null;
            }
            GameScreen.playerCells = aquestioncell;
            // Score, bet and answer arrays are reallocated to the new player count, so their
            // lengths always match playerCells and earlier values are dropped.
            GameScreen.scores = new int[GameScreen.playerCells.length];
            screen.hasBet = new boolean[GameScreen.playerCells.length];
            screen.hasAnswer = new boolean[GameScreen.playerCells.length];
            screen.phase = 0;
        }
        // Name sprites are rebuilt on both paths; removed players were set to null above and are
        // skipped.
        screen.player1.nameSprite = new com.angle.A(Game.nameFont, GameScreen.playerCells[0].text, 0, 0, 1);
        screen.player1.alignment = 2;
        if (screen.player2 != null)
        {
            screen.player2.nameSprite = new com.angle.A(Game.nameFont, GameScreen.playerCells[1].text, 0, 0, 1);
            screen.player2.alignment = 2;
        }
        if (screen.player3 != null)
        {
            screen.player3.nameSprite = new com.angle.A(Game.nameFont, GameScreen.playerCells[2].text, 0, 0, 1);
            screen.player3.alignment = 2;
        }
    }

    final GameScreen screen;
    final int index;
}
