package com.talvovia.finaletools;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Class {@code DoletRuntimeException} wraps an exception which has
 * occurred in an unchecked exception, together with its source.
 */

final class DoletRuntimeException extends RuntimeException
{
    /**
     * Constructs a {@code DoletRuntimeException} from an exception
     * which has occurred.
     *
     * @param cause
     *            The exception which occurred.
     * @param source
     *            The source location where the error occurred.
     */

    DoletRuntimeException(final Throwable cause , final String source)
    {
        if(cause instanceof DoletRuntimeException) {
            final DoletRuntimeException wrapped = (DoletRuntimeException)cause;
            this.source = wrapped.getSource();
            this.cause = wrapped.getCause();
        }
        else {
            this.source = source;
            this.cause = cause;
        }
    }

    @Override public Throwable getCause()
    {
        return cause;
    }

    /**
     * Returns the source of the exception.
     *
     * @return The source of the exception.
     */

    public String getSource()
    {
        return source;
    }

    /**
     * A human-readable representation of this exception.
     *
     * @return A human-readable representation of this exception.
     */

    @Override public String getMessage()
    {
        final ResourceBundle resourceBundle = ResourceBundle.getBundle(strings[1] , Locale.getDefault());
        return MessageFormat.format(resourceBundle.getString(strings[0]) , source , cause.getMessage());
    }

    /**
     * A representation of the exception built from the source and
     * the string form of the cause.
     *
     * @return A representation of this exception.
     */

    @Override public String toString()
    {
        final ResourceBundle resourceBundle = ResourceBundle.getBundle(strings[1] , Locale.getDefault());
        return MessageFormat.format(resourceBundle.getString(strings[0]) , source , cause.toString());
    }

    private final Throwable cause;  // the offending exception

    private final String source;    // the source of the exception

    private static final String[] strings = {
        decode("".toCharArray()) ,
        decode("".toCharArray()) ,
    };

    private static String decode(final char[] array)
    {
        final char[] result = array;
        for(int i = 0 , key , length = array.length ; i < length ; ++i) {
            switch(i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 42;
                    break;
            }
            result[i] ^= key;
        }
        return new String(result).intern();
    }

}
