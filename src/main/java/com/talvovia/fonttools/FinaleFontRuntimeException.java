package com.talvovia.fonttools;

/**
*	An unchecked exception of the font look-ups, wrapping the exception
*	which occurred together with its source.
*/
final class FinaleFontRuntimeException extends RuntimeException
{
	/**
	*	Wrap an exception which occurred.
	*	@param cause the exception which occurred
	*	@param source the source location where it occurred
	*/
	FinaleFontRuntimeException(Exception cause, String source)
	{
		// the message names the source, then the cause
		super(source + cause, cause);
	}
}
