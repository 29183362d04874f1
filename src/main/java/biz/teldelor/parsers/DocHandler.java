/*
 * Callbacks a parser makes for document start and end, each element's start with its attributes,
 * element end, and text.
 */
package biz.teldelor.parsers;

import java.util.Hashtable;

public interface DocHandler
{
    public void startElement( String name, Hashtable atts ) throws Exception;
    public void endElement( String name ) throws Exception;
    public void startDocument() throws Exception;
    public void endDocument() throws Exception;
    public void text( String str ) throws Exception;
}
