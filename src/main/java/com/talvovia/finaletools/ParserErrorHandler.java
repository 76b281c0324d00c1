package com.talvovia.finaletools;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * The {@code ParserErrorHandler} class handles the errors met while
 * parsing a document of the given source. The parsers validate, and the
 * grammars are resolved to nothing (see {@code ParserEntityResolver}):
 * warnings and validation errors are let pass, so that the parse goes
 * on; a fatal error is thrown with the source and line it was met on.
 */

final class ParserErrorHandler implements ErrorHandler
{
    ParserErrorHandler(final Pdk fx , final String source)
    {
        this.source = source;
    }

    public void warning(final SAXParseException exception)
    {
    }

    public void error(final SAXParseException exception)
    {
    }

    public void fatalError(final SAXParseException exception)
    {
        throw new DoletRuntimeException(exception , source + ':' + exception.getLineNumber());
    }

    private final String source;
}
