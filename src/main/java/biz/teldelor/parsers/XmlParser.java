/*
 * Builds an array of Country objects from XML parser callbacks. Country and network start tags
 * create new objects, and name and code attributes fill them in. End tags attach each network to
 * the current country and each country to the result. Parsing runs through the shared static
 * reporter, so results collect there, not on the receiver.
 */
package biz.teldelor.parsers;

import biz.teldelor.api.objects.Country;
import biz.teldelor.api.objects.Network;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class XmlParser implements DocHandler
{
	private Country[] countries;
	private Country country;
	private Network network;
	/**
	 * True from a network start tag to its end tag; decides whether attributes go to the network
	 * or the country.
	 */
	private boolean innetwork = false;
	
   static XmlParser reporter = new XmlParser();
   
   public void startDocument()
   {
      System.out.println("  start document");
   }

   public void endDocument()
   {
      System.out.println("  end document");
   }

   @SuppressWarnings("unchecked")
   public void startElement(String elem, Hashtable h)
   {
      System.out.println("    start elem: " + elem);
      
      if(elem.equals("country"))
      {
    	  country = new Country();
      }
      
      if(elem.equals("network"))
      {
    	  network = new Network();
    	  innetwork = true;
      }

      // Attributes on any element, not only country or network, go to the current target; keys
      // other than name and code are ignored.
      Enumeration e = h.keys();
      while( e.hasMoreElements() )
      {
         String key = (String)e.nextElement();
         String val = (String)h.get(key);
         if(innetwork)
         {
	         if(key.equals("name"))
	         {
	        	 network.setName(val);
	         }
	         
	         if(key.equals("code"))
	         {
	        	 network.setCode(val);
	         }
         }
         else
         {
        	 if(key.equals("name"))
        	 {
	        	 country.setName(val);
	         }
	         
	         if(key.equals("code"))
	         {
	        	 country.setCode(val);
	         }
         }
      }
   }
   
   public void endElement(String elem)
   {
	   if(elem.equals("country"))
	   {
		   Country[] tmpcountries = countries;
		   countries = new Country[tmpcountries.length + 1];
		   
		   for(int i = 0; i < tmpcountries.length; i++)
		   {
			   countries[i] = tmpcountries[i];
		   }
		   
		   countries[tmpcountries.length] = country;
	   }
	   
	   if(elem.equals("network"))
	   {
		   // Adds to the most recently started country, so a network must follow a country start
		   // tag.
		   country.addNetwork(network);
		   innetwork = false;
	   }
   }

   public void text(String str)
   {
      System.out.println("        text: " + str);
   }
   
   public Country[] reportOnXml(DataInputStream ds) throws Exception
   {
	   // Reset before parsing so endElement can read the array length and earlier results are
	   // dropped.
	   reporter.countries = new Country[0];
	   
       QDParser.parse( reporter, ds );
       
       return reporter.countries;
   }
}
