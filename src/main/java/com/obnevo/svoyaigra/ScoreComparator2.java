/*
 * Comparator for PlayerView that puts higher order values first: orders 3 and 1 compare as 1 - 3 =
 * -2, so 3 sorts ahead.
 */
package com.obnevo.svoyaigra;

import java.util.Comparator;

class ScoreComparator2
        implements Comparator
{

    public int compare(Object first, Object second)
    {
        return compareOrder((PlayerView)first, (PlayerView)second);
    }

    public int compareOrder(PlayerView first, PlayerView second)
    {
        return second.order - first.order;
    }

    final GameScreen screen;

    ScoreComparator2(GameScreen s){
        super();
        screen = s;
    }
}
