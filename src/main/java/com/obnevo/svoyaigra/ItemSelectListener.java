package com.obnevo.svoyaigra;

/**
 * Stores the tapped question as selected and moves the screen to step 46.
 */
class ItemSelectListener
    implements OnActionListener {
    ItemSelectListener(GameScreen gamescreen) {
        game = gamescreen;
    }

    @Override
    public void onAction(int i, MenuButton menubutton) {
        game.selectedQuestion = (Question)game.questionSet.questions.get(i);
        game.step = 46;
    }

    final GameScreen game;
}
