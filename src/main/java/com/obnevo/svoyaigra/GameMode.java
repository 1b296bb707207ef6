package com.obnevo.svoyaigra;

/**
 * Game modes, each with a fixed numeric code.
 */
public enum GameMode {
    //online
    Online(0),
    //with ai
    AI(1),
    //with local players
    Offline(2),
    //single player
    Single(3);
    
    public int code = 0;
    
    GameMode(int c) {
        this.code = c;
    }
    
}
