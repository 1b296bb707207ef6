/*
 * Moves the turn to the tapped player tab; tapping the current turnPlayer does nothing. Otherwise
 * only that tab is highlighted, the old turn player shows the new one's name on one line, and
 * stage 42 starts with timeOffset 4.
 */
package com.obnevo.svoyaigra;

class TabSelectListener
    implements OnActionListener
{

    TabSelectListener(GameScreen gamescreen)
    {
        screen = gamescreen;
    }

    public void onAction(int i, MenuButton menubutton)
    {
        if (screen.turnPlayer == i)
        {
            return;
        }
        for (int j = 0; j < GameScreen.players.length; j++)
        {
            GameScreen.players[j].setHighlighted(j == i);
        }

        GameScreen.players[screen.turnPlayer].setAnswerText(GameScreen.players[i].text.replace("\n", " "));
        screen.turnPlayer = i;
        screen.timeOffset = 4F;
        screen.stage = 42;
    }

    final GameScreen screen;
}
