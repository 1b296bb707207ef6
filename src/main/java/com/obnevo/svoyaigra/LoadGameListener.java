/*
 * Dialog click handler that calls game.exitToMainMenu with the shared Game.scene, ignoring dialog
 * and button id.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;

class LoadGameListener implements DialogInterface.OnClickListener {
  final Game game;

  LoadGameListener(Game game) {
    this.game = game;
  }

  public void onClick(DialogInterface dialog, int id) {
    game.exitToMainMenu(Game.scene);
  }
}
