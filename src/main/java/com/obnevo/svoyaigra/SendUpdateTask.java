package com.obnevo.svoyaigra;

/**
 * Sends the local player's updates with false as the second argument.
 */
class SendUpdateTask implements Runnable {
    final GameScreen owner;

    SendUpdateTask(GameScreen owner) {
        this.owner = owner;
    }

    public void run() {
        owner.promptBet( owner.localPlayer, false);
    }
}
