/*
 * Runs the JDK's SAX parser over a stream and forwards each event to a DocHandler in document
 * order. Character data is buffered and flushed as one string just before the next start or end
 * tag, and dropped when it is only whitespace. Each handler call goes through call(). That method
 * rethrows a SAXException and wraps any other exception in one, so a failing handler stops the
 * parse and parse() throws it.
 */
package biz.teldelor.parsers;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a document with the JDK's SAX parser and hands its events to a DocHandler in document
 * order; attributes come as a Hashtable of name to value, text between tags as one string.
 */
public class QDParser
{
   public static void parse( final DocHandler doc, DataInputStream in ) throws Exception
   {
      SAXParserFactory.newInstance().newSAXParser().parse( in, new DefaultHandler()
      {
         private StringBuilder text = new StringBuilder();

         private void call( Call c ) throws SAXException
         {
            try
            {
               c.run();
            }
            catch( SAXException e )
            {
               throw e;
            }
            catch( Exception e )
            {
               throw new SAXException( e );
            }
         }

         private void flushText() throws Exception
         {
            String str = text.toString();
            // The buffer is cleared before the handler runs, so each run of text is reported once.
            text.setLength( 0 );
            // Whitespace-only text is skipped, but kept text is passed untrimmed. For example,
            // "mobile" inside a country tag arrives as "mobile".
            if( str.trim().length() > 0 )
               doc.text( str );
         }

         public void startDocument() throws SAXException
         {
            call( () -> doc.startDocument() );
         }

         public void endDocument() throws SAXException
         {
            call( () -> doc.endDocument() );
         }

         public void startElement( String uri, String local, String qName, Attributes atts ) throws SAXException
         {
            // The attributes are copied, keyed by qualified name, before the lambda runs, because
            // SAX may reuse the Attributes object after this call.
            Hashtable<String, String> h = new Hashtable<String, String>();
            for( int i = 0; i < atts.getLength(); i++ )
               h.put( atts.getQName( i ), atts.getValue( i ) );
            call( () -> { flushText(); doc.startElement( qName, h ); } );
         }

         public void endElement( String uri, String local, String qName ) throws SAXException
         {
            call( () -> { flushText(); doc.endElement( qName ); } );
         }

         // SAX may split one run of text over several calls; appending joins them before the
         // flush.
         public void characters( char[] ch, int start, int length )
         {
            text.append( ch, start, length );
         }
      } );
   }

   private interface Call
   {
      void run() throws Exception;
   }
}
