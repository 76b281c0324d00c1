package com.talvovia.finaletools;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The {@code ParserEntityResolver} class resolves the external entities
 * of a parsed document: a MusicXML grammar, known by its public or its
 * system identifier, resolves to an empty source, so that nothing is
 * fetched from the network; any other entity is left to the parser.
 */

final class ParserEntityResolver implements EntityResolver
{
    ParserEntityResolver(final Pdk fx)
    {
    }

    public InputSource resolveEntity(final String publicId , final String systemId)
    {
        if ((publicId != null && publicId.contains("//DTD MusicXML "))
            || (systemId != null && systemId.contains("musicxml.org/dtds/"))) {
            return new InputSource(new StringReader(""));
        }
        return null;
    }
}
