/*
 * Dialog click handler that calls game.finish(), whatever dialog or button id triggered it.
 */
package com.obnevo.svoyaigra;

import android.content.DialogInterface;

class ExitGameListener implements DialogInterface.OnClickListener {
  final Game game;

  ExitGameListener(Game game) {
    this.game = game;
  }

  public void onClick(DialogInterface dialog, int id) {
    game.finish();
  }
}
