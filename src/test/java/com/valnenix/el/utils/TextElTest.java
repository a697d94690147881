/*
 * Checks TextEl's phone and password validators against accepted and rejected strings, null and
 * empty input included.
 */
package com.valnenix.el.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextElTest {

	@Test
	public void aPhoneIsElevenDigitsStartingWithOne() {
		assertTrue(TextEl.isMobileNO("13800000001"));
		// The rejected cases are 10 and 12 digits, a leading 2, a letter and a space. Each string
		// is also the assert message.
		for (String bad : new String[] { null, "", "1380000000", "138000000012", "23800000001", "1380000000a", "138 0000000" })
			assertFalse(bad, TextEl.isMobileNO(bad));
	}

	@Test
	public void aPasswordIsSixToSixteenCharactersWithLettersAndDigits() {
		for (String good : new String[] { "abc123", "1a2b3c4d5e6f7g8h", "ABC123" })
			assertTrue(good, TextEl.isPasswordNO(good));
		// Letters only or digits only fail even at six characters, and 17 characters is one past
		// the limit.
		for (String bad : new String[] { null, "ab12c", "1a2b3c4d5e6f7g8h9", "abcdef", "000000" })
			assertFalse(bad, TextEl.isPasswordNO(bad));
	}
}
