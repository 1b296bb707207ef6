/*
 * Handles the profile screen's buttons: codes 2 and 3 step the portrait index, 0 stores name and
 * portrait in the activity's private preferences, and 1 leaves without saving; both 0 and 1 hand
 * every widget to owner.c. After a save, mode decides what follows: 0 rebuilds and refreshes the
 * main menu, 1 starts a game with owner's current mode and fromSave flag.
 */
package com.obnevo.svoyaigra;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

class PrefsActionListener implements OnActionListener {
  final GameScene owner;
  final PlayerView player;
  final ArrayList widgets;
  final int mode;

  PrefsActionListener(GameScene owner, PlayerView player, ArrayList widgets, int mode) {
    this.owner = owner;
    this.player = player;
    this.widgets = widgets;
    this.mode = mode;
  }

  public void onAction(int code, MenuButton button) {
    switch (code) {
      case 2:
        // Keeps portrait within 0 .. cellRects.length - 1; stepping past either end does nothing.
        if (player.portrait < player.cellRects.length - 1) {
          player.portrait++;
        }

        break;
      case 3:
        if (player.portrait > 0) {
          player.portrait--;
        }

        break;
      case 0:
        SharedPreferences sprefs = Game.instance.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sprefs.edit();
        e.putString("player_name", player.text);
        e.putInt("player_portrait", player.portrait);
        // commit() writes synchronously; its boolean result is not checked.
        e.commit();

        // The profile screen's widgets are removed from the scene on both save and cancel.
        for (com.angle.l s : (ArrayList<com.angle.l>) widgets) {
          owner.c(s);
        }

        // A mode other than 0 or 1 still saves and hands off the widgets but opens nothing new.
        if (mode == 0) {
          owner.buildMainMenu();
          owner.updateMenu();
        } else if (mode == 1) {
          owner.startGameWithPlayers(owner.mode, owner.fromSave, null);
        }

        break;
      // Cancel leaves preferences untouched and only calls updateMenu, without buildMainMenu,
      // whatever the mode.
      case 1:
        for (com.angle.l s : (ArrayList<com.angle.l>) widgets) {
          owner.c(s);
        }
        owner.updateMenu();

        break;
      default:
        break;
    }
  }
}
