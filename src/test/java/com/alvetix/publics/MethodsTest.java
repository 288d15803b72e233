/*
 * Checks the check-digit and length rules of Methods.IsMelliCodeValid. Also checks the stored
 * InsuranceCode list: adding codes, dropping duplicates, parsing a dotted code into five parts,
 * and filtering by the second part.
 */
package com.alvetix.publics;

import static org.junit.Assert.*;

import android.content.Context;

import com.alvetix.iranmobileinsurance.model.InsuranceCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MethodsTest {

	@Test
	public void MelliCodeCheckDigit() {
		assertTrue(Methods.IsMelliCodeValid("0084575948"));
		assertTrue(Methods.IsMelliCodeValid("0012345679"));
		// remainder 1 needs check digit 1, not 11 - 1
		assertTrue(Methods.IsMelliCodeValid("0000000061"));
		// Changing only the last digit of a valid code makes it invalid.
		assertFalse(Methods.IsMelliCodeValid("0084575949"));
		assertFalse(Methods.IsMelliCodeValid("0000000060"));
		// passes the check digit but is one of the repeated-digit codes
		assertFalse(Methods.IsMelliCodeValid("1111111111"));
		// Nine digits and eleven digits are both rejected, even though their leading digits match
		// a valid code.
		assertFalse(Methods.IsMelliCodeValid("008457594"));
		assertFalse(Methods.IsMelliCodeValid("00845759480"));
	}

	@Test
	public void StoredInsuranceCodes() {
		Context ctx = RuntimeEnvironment.getApplication();
		// nothing stored: an empty code whose fields are null, as the code dialog expects
		assertNull(Methods.GetInsuranceCode(ctx, "5")._1Saal);
		assertTrue(Methods.GetInsuranceList(ctx, "").isEmpty());

		Methods.AddInsuranceCode(ctx, new InsuranceCode("1404.5.12.3.456"));
		Methods.AddInsuranceCode(ctx, new InsuranceCode("1403.44.10.2.789"));
		// Adding the same code again leaves a single entry, and the list keeps the order of first
		// insertion.
		Methods.AddInsuranceCode(ctx, new InsuranceCode("1404.5.12.3.456"));
		assertEquals(Arrays.asList("1404.5.12.3.456", "1403.44.10.2.789"), Arrays.asList(Methods.GetInsuranceCodes(ctx)));

		// The lookup key is matched against the second part, _2Reshte.
		InsuranceCode code = Methods.GetInsuranceCode(ctx, "44");
		assertEquals("1403", code._1Saal);
		assertEquals("44", code._2Reshte);
		assertEquals("10", code._3Shobe);
		assertEquals("2", code._4Sodoor);
		assertEquals("789", code._5Shomare);
		// RawString joins the five parts with no separator; getString() joins them with dots.
		assertEquals("140344102789", code.RawString);
		assertEquals("1403.44.10.2.789", code.getString());

		assertEquals(2, Methods.GetInsuranceList(ctx, "").size());
		// Filtering by "5" keeps only 1404.5.12.3.456, an empty filter keeps both codes, and "33"
		// matches none.
		List<InsuranceCode> fives = Methods.GetInsuranceList(ctx, "5");
		assertEquals(1, fives.size());
		assertEquals("456", fives.get(0)._5Shomare);
		assertTrue(Methods.GetInsuranceList(ctx, "33").isEmpty());
		// a code of fewer than five parts is not parsed
		assertNull(new InsuranceCode("1404.5.12").CodeString);
	}
}
