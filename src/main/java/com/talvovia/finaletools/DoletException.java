package com.talvovia.finaletools;

/**
 * Class {@code DoletException} is the checked exception of the
 * conversions, with a message.
 */

class DoletException extends Exception
{
    DoletException(final String message)
    {
        super(message);
    }
}
