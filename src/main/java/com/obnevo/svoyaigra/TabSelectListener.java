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
        // Tapping the cell that is already current does nothing.
        if (screen.currentPlayer == i)
        {
            return;
        }
        for (int j = 0; j < GameScreen.playerCells.length; j++)
        {
            GameScreen.playerCells[j].setHighlighted(j == i);
        }

        // The current player's cell gets the chosen cell's text with line breaks replaced by
        // spaces before current moves to the new index.
        GameScreen.playerCells[screen.currentPlayer].setAnswerText(GameScreen.playerCells[i].text.replace("\n", " "));
        screen.currentPlayer = i;
        screen.delayTimer = 4F;
        screen.phase = 42;
    }

    final GameScreen screen;
}
