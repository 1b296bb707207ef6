package com.obnevo.svoyaigra;

/**
 * Tops up subject and final question stores whenever either holds fewer than ten entries.
 */
class EnsureMinimumCounts
    implements Runnable {
    EnsureMinimumCounts(GameDataStore gamedatastore) {
        store = gamedatastore;
    }

    @Override
    public void run() {
        if (Game.questionStore.getSubjectCount() < 10)
            store.fillSubjectStore(10, Game.questionSource, null);
        if (Game.questionStore.getFinalCount() < 10)
            store.fillFinalStore(10, Game.questionSource, null);
    }

    final GameDataStore store;
}
