package com.obnevo.svoyaigra;

import android.content.DialogInterface;

/**
 * Dialog button that shows a hint in the game view.
 */
class ShowHintListener implements DialogInterface.OnClickListener {
  final Game game;

  ShowHintListener(Game game) {
    this.game = game;
  }

  public void onClick(DialogInterface dialog, int id) {
    Game.gameView.showHint();
  }
}
