/*
 * Parses an XML string with two countries through XmlParser and checks each country's name, code
 * and networks.
 */
package biz.teldelor.parsers;

import static org.junit.Assert.assertEquals;

import biz.teldelor.api.objects.Country;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class XmlParserTest {
	@Test
	public void readsCountriesInOrderWithTheirOwnNetworks() throws Exception {
		String xml = "<?xml version=\"1.0\"?><countries>"
				+ "<country name=\"Kenya\" code=\"639\"><network name=\"Safaricom\" code=\"02\"/>"
				+ "<network name=\"Airtel\" code=\"03\"/></country>"
				+ "<country name=\"Uganda\" code=\"641\">mobile<network name=\"MTN\" code=\"10\"/></country>"
				+ "</countries>";
		Country[] countries = new XmlParser().reportOnXml(
				new DataInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8"))));

		assertEquals(2, countries.length);
		assertEquals("Kenya", countries[0].getName());
		assertEquals("639", countries[0].getCode());
		assertEquals(2, countries[0].getNetworks().length);
		assertEquals("02", countries[0].getCode("Safaricom"));
		assertEquals("03", countries[0].getCode("Airtel"));
		// A network the country does not hold gives an empty code.
		assertEquals("", countries[0].getCode("MTN"));
		assertEquals("Uganda", countries[1].getName());
		// The stray text inside Uganda adds no network and does not disturb the network that
		// follows it.
		assertEquals(1, countries[1].getNetworks().length);
		assertEquals("10", countries[1].getCode("MTN"));
	}
}
