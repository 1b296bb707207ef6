/*
 * Dialog click handler that calls game.exitToMainMenu(Game.scene), regardless of dialog or button
 * id.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;

class ReturnToMenuListener implements DialogInterface.OnClickListener {
  final Game game;

  ReturnToMenuListener(Game game) {
    this.game = game;
  }

  public void onClick(DialogInterface dialog, int id) {
    game.exitToMainMenu(Game.scene);
  }
}
