package com.obnevo.svoyaigra;

import java.util.Comparator;

class ScoreComparator2
        implements Comparator
{

    public int compare(Object obj, Object obj1)
    {
        return compareScores((PlayerView)obj, (PlayerView)obj1);
    }

    /**
     * Sorts by order, highest first.
     */
    public int compareScores(PlayerView catFirst, PlayerView catNext)
    {
        return catNext.order - catFirst.order;
    }

    final GameScreen round;

    ScoreComparator2(GameScreen s){
        super();
        round = s;
    }
}
