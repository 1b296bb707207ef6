/*
 * Highlights only the tapped player tab and passes its index to GameScreen.chooseBet.
 */
package com.obnevo.svoyaigra;

class TabSwitchListener
    implements OnActionListener
{

    TabSwitchListener(GameScreen gamescreen)
    {
        screen = gamescreen;
    }

    public void onAction(int i, MenuButton menubutton)
    {
        for (int j = 0; j < GameScreen.players.length; j++)
        {
            GameScreen.players[j].setHighlighted(j == i);
        }

        screen.chooseBet(i);
    }

    final GameScreen screen;
}
