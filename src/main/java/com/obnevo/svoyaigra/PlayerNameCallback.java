/*
 * Receives a typed player name, cuts it to at most 20 characters and writes it into the target
 * tile's text and title view; a null name changes nothing.
 */
package com.obnevo.svoyaigra;

  class PlayerNameCallback implements StringCallback{
    @Override
    public void onValue(String playerName){
      if(playerName!=null) {
        if(playerName.length()>20)
          playerName=playerName.substring(0, 20);
        target.tile.text=playerName;
        target.tile.titleView.b(playerName);
      }
    }
    PlayerNameCallback(PlayerNameListener target){
      this.target=target;
    }
    final PlayerNameListener target;
  }
