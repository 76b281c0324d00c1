package com.talvovia.util;

import java.util.HashMap;

/**
 * Counts votes for values; the winner is the value with the most votes
 * (the first to reach that count on a tie), or the default when no vote
 * was cast: the base of the typed polls of this package.
 */
abstract class Poll<T>
{
    private final HashMap<T, Integer> votes = new HashMap<T, Integer>();

    private final T defaultValue;

    private T winner;

    private int winnerVotes = 0;

    private int entries = 0;

    Poll(final T defaultValue)
    {
        this.defaultValue = defaultValue;
        this.winner = defaultValue;
    }

    final void vote(final T value)
    {
        final Integer old = votes.get(value);
        final int count = old == null ? 1 : old.intValue() + 1;
        votes.put(value , count);
        ++entries;
        if(count > winnerVotes) {
            winnerVotes = count;
            winner = value;
        }
    }

    final T winner()
    {
        return entries == 0 ? defaultValue : winner;
    }

    /**
     * @return the number of votes cast.
     */
    public int getEntries()
    {
        return entries;
    }
}
