package com.talvovia.util;

/**
 * Counts votes for {@code String} values; the winner is the value with the
 * most votes, or the default when no vote was cast.
 */
public class StringPoll extends Poll<String>
{
    public StringPoll(final String defaultValue)
    {
        super(defaultValue);
    }

    public void addVote(final String value)
    {
        vote(value);
    }

    public String getWinner()
    {
        return winner();
    }
}
