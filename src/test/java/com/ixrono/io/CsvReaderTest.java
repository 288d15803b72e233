/*
 * Reads a semicolon-separated asset from base_offline into model lists through
 * CsvReader.readCsvToObject, matching columns by header name. The test also checks how the
 * exposeOnly flag limits which fields are filled and what a missing file returns.
 */
package com.ixrono.io;

import static org.junit.Assert.*;

import android.content.Context;

import com.alvetix.iranmobileinsurance.model.IICSaalesBasDurationType;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasRelatedWarrantyDummy;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CsvReaderTest {

	@Test
	public void ReadsAssetRowsByHeader() {
		Context ctx = RuntimeEnvironment.getApplication();
		String file = "base_offline/saales_duration_type.csv";
		// The fourth argument is exposeOnly. Set to true, it still fills both idStr and name on
		// this model.
		List<IICSaalesBasDurationType> rows = CsvReader.readCsvToObject(ctx, file, ";", true,
				new TypeToken<List<IICSaalesBasDurationType>>() {}.getType());
		// Three data rows come back; the header line is not counted as a row.
		assertEquals(3, rows.size());
		assertEquals("1", rows.get(0).idStr);
		assertEquals("یک ساله", rows.get(0).name);
		assertEquals("3", rows.get(2).idStr);

		// exposeOnly fills only @Expose fields: this model's name is not one
		Type dummies = new TypeToken<List<IICSaalesBasRelatedWarrantyDummy>>() {}.getType();
		List<IICSaalesBasRelatedWarrantyDummy> exposed = CsvReader.readCsvToObject(ctx, file, ";", true, dummies);
		assertEquals("2", exposed.get(1).idStr);
		assertNull(exposed.get(1).name);
		List<IICSaalesBasRelatedWarrantyDummy> all = CsvReader.readCsvToObject(ctx, file, ";", false, dummies);
		assertEquals("کوتاه مدت روزانه", all.get(1).name);

		// A missing asset yields null, not an empty list.
		assertNull(CsvReader.readCsvToObject(ctx, "base_offline/missing.csv", ";", false, dummies));
	}
}
