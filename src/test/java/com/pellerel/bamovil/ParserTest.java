/*
 * Feeds server-shaped JSON text to the model parsers and checks the fields they build. The cases
 * include values sent as strings instead of numbers, keys that are absent or null, and lookups of
 * the wrong kind. The last test goes straight to the JSON wrappers those parsers rely on.
 */
package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pellerel.bamovil.parser.ExitJSONArrayImpl;
import com.pellerel.bamovil.parser.ExitJSONObjectImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import model.FligthParser;
import model.ParkingLot;
import model.SubwayLine;
import model.User;
import parser.modelParser.ParkingLotParser;
import parser.modelParser.SubwayPathParser;
import parser.modelParser.UserProfileParser;

/**
 * Parsers that start from the server's text, through the JSON factories the application registers.
 */
public class ParserTest extends AppTestCase {

	@Test
	public void profileNeedsValidEmail() {
		// parse returns a plain Object, so each result is cast to the model type the parser
		// builds.
		User user = (User) new UserProfileParser().parse(
				"{\"name\":\"Ana\",\"email\":\"ana@example.com\",\"birthday\":\"19800131\",\"fb_id\":null,\"valid_email\":true}");
		assertEquals("Ana", user.getName());
		assertNull(user.getFacebookId());
		assertTrue(user.isValidEmail());
		// Date.getYear counts from 1900, so the birthday "19800131" gives 1980 - 1900 = 80.
		assertEquals(1980 - 1900, user.getBirthdateAsDate().getYear());

		// A profile missing valid_email and the other keys parses to null rather than to a partial
		// user.
		assertNull(new UserProfileParser().parse("{\"name\":\"Ana\"}"));
	}

	@Test
	public void parkingLotsKeepOptionalPrices() {
		// The first lot sends numbers as strings and has a price; the second has no number or
		// cost_per_hour and sends its coordinates as JSON numbers.
		ParkingLot[] lots = (ParkingLot[]) new ParkingLotParser().parse("[{\"id\":1,\"street\":\"Corrientes\",\"number\":\"1200\","
				+ "\"total_places\":120,\"available_places\":30,\"latitude\":\"-34.60\",\"longitude\":\"-58.38\","
				+ "\"cost_per_hour\":\"20.5\",\"closed\":false},"
				+ "{\"id\":2,\"street\":\"Sarmiento\",\"total_places\":50,\"available_places\":0,"
				+ "\"latitude\":-34.61,\"longitude\":-58.39,\"closed\":true}]");
		assertEquals(2, lots.length);
		assertEquals(20.5, lots[0].getRatePerHour(), 0);
		// A lot without cost_per_hour reads its rate as 0.
		assertEquals(0, lots[1].getRatePerHour(), 0);
		// Numeric coordinates are read directly, so -34.61 comes back within 1e-9.
		assertEquals(-34.61, lots[1].getLatitude(), 1e-9);
		assertTrue(lots[1].isClosed());
		assertFalse(lots[0].isClosed());
	}

	@Test
	public void subwayLineRouteAndStations() {
		SubwayLine line = (SubwayLine) new SubwayPathParser().parse("{\"line_code\":\"A\",\"line_state\":\"Normal\","
				+ "\"frequency\":\"0004\",\"route\":[{\"latitude\":\"-34.60\",\"longitude\":\"-58.38\"}],"
				+ "\"stations\":[{\"latitude\":\"-34.60\",\"longitude\":\"-58.38\",\"name\":\"Plaza de Mayo\"},"
				+ "{\"latitude\":\"-34.61\",\"longitude\":\"-58.41\",\"name\":\"Once\"}]}");
		assertEquals("A", line.getLineCode());
		// The route and the stations are separate arrays; only the two stations are counted here.
		assertEquals(2, line.getStations().length);
		assertEquals("Once", line.getStations()[1].getName());
	}

	/** A flight without a gate yet is left out; the flights after it are not. */
	@Test
	public void flightMissingAKeyDropsOnlyThatFlight() throws Exception {
		// Each key maps to its own name, and the two objects differ only in "gate".
		JSONObject full = new JSONObject(), noGate = new JSONObject();
		for (String key : "arpt atda destorig estes etda gate idaerolinea aerolinea logo mov nro sector stda termsec color".split(" ")) {
			full.put(key, key);
			// In org.json, putting a null value removes the key, so noGate has no "gate" entry at
			// all.
			noGate.put(key, key.equals("gate") ? null : key);
		}
		// The flight without a gate comes first; getting 1 flight shows it was dropped and parsing
		// went on to the full one.
		assertEquals(1, new FligthParser().parse(new JSONArray().put(noGate).put(full)).size());
	}

	@Test
	public void optionalLookupOfWhatIsNotThereIsNull() throws Throwable {
		// "a" holds the number 1, not an object, so the optional lookup answers null instead of
		// throwing.
		assertNull(new ExitJSONObjectImpl("{\"a\":1}").optJSONObject("a"));
		assertNull(new ExitJSONObjectImpl("{}").optJSONArray("a"));
		// Index 0 holds a number; in the next line index 0 is past the end of an empty array, and
		// both give null.
		assertNull(new ExitJSONArrayImpl("[1]").optJSONObject(0));
		assertNull(new ExitJSONArrayImpl("[]").optJSONArray(0));
	}
}
