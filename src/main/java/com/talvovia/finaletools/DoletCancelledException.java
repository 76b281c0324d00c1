/*
 * Signals that the user cancelled an operation, always carrying one fixed message built once at
 * class load.
 */
package com.talvovia.finaletools;

/**
 * Class {@code DoletCancelledException} is thrown when the user
 * cancels an operation.
 */

final class DoletCancelledException extends DoletException
{
    DoletCancelledException()
    {
        super(message);
    }

    private static final String message;
    static {
        final char[] array = "".toCharArray();
        for(int i = 0 , key , length = array.length ; i < length ; ++i) {
            switch(i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 29;
                    break;
            }
            // The key repeats every five characters, so index 6 uses 6 % 5 = 1, key 43; the array
            // is changed in place before becoming the message.
            array[i] ^= key;
        }
        message = new String(array).intern();
    }
}
