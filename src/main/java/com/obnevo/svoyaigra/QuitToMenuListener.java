/*
 * Dialog click handler that calls game.exitToMainMenu(Game.scene), ignoring which dialog or button
 * fired.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;

class QuitToMenuListener implements DialogInterface.OnClickListener {
  final Game game;

  QuitToMenuListener(Game game) {
    this.game = game;
  }

  public void onClick(DialogInterface dialog, int id) {
    game.exitToMainMenu(Game.scene);
  }
}
