/*
 * Menu listener that takes the tapped index into the current round's answers list as the current
 * question, then sets the game stage to 46.
 */
package com.obnevo.svoyaigra;

class ItemSelectListener
    implements OnActionListener {
    ItemSelectListener(GameScreen gamescreen) {
        game = gamescreen;
    }

    @Override
    public void onAction(int i, MenuButton menubutton) {
        game.currentQuestion = (Question)game.currentRound.answers.get(i);
        game.stage = 46;
    }

    final GameScreen game;
}
