package com.obnevo.svoyaigra;

import com.obnevo.svoyaigraeng.R;

/**
 * Opens the name input for the profile screen's name tile; PlayerNameCallback writes the result
 * back to the tile.
 */
class PlayerNameListener implements OnActionListener {
  final GameScene scene;
  final PlayerView tile;
  PlayerNameListener(GameScene scene, PlayerView tile) {
    this.scene = scene;
    this.tile = tile;
  }
  public void onAction(int code, MenuButton button) {
    // The code and button are ignored. The hint is null, so the dialog shows the caption as its
    // title and no message.
    Game.instance.showTextInput(null, Game.res.getString(R.string.enter_name_cap), new PlayerNameCallback(this));
  }
}
