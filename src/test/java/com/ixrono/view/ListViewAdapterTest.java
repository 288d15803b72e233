/*
 * Checks how ListViewAdapter binds model fields to row views. Values show in the row's views,
 * typed text and checkbox clicks are written back to the model, and child click callbacks receive
 * the row position. Each test builds one row with getView(position, null, null), so no view is
 * recycled and no parent is needed. The layout decides which views are bound, and the asserts
 * reach them by id or by child index.
 */
package com.ixrono.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetix.iranmobileinsurance.R;
import com.alvetix.iranmobileinsurance.model.ContractInstallmentsResponse;
import com.alvetix.iranmobileinsurance.model.GridMenuItem;
import com.alvetix.iranmobileinsurance.model.IICCarExtraPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ListViewAdapterTest {
	/**
	 * A plain activity, built per test instance, supplies the context for inflating rows.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void EditTextAndCheckBoxWriteBack() {
		IICCarExtraPart part = new IICCarExtraPart();
		part.name = "رینگ اسپرت";
		// isselected is an int flag; 1 shows the box checked.
		part.isselected = 1;
		ViewGroup row = (ViewGroup) new ListViewAdapter(activity, Arrays.asList(part), R.layout.item_list_getvalue).getView(0, null, null);
		EditText txt = row.findViewById(R.id.item_list_getvalue_txt);
		CheckBox chk = row.findViewById(R.id.item_list_getvalue_chk);
		// getvalue was never set, so the int default 0 is shown.
		assertEquals("0", txt.getText().toString());
		assertEquals("رینگ اسپرت", ((TextView) row.getChildAt(1)).getText().toString());
		assertTrue(chk.isChecked());
		// typed numbers go back into the int field, a click on the box into the flag
		txt.setText("25");
		// setText alone is enough to update the field, with no focus or key events.
		assertEquals(25, part.getvalue);
		// cleared text is no value, not a crash
		txt.setText("");
		assertEquals(0, part.getvalue);
		chk.performClick();
		// Each click toggles the flag between 1 and 0.
		assertEquals(0, part.isselected);
		chk.performClick();
		assertEquals(1, part.isselected);
	}

	@Test
	public void DisplayBindingAndRowClicks() {
		GridMenuItem item = new GridMenuItem();
		item.Title = "پروفایل";
		item.ImageResourceName = "profile";
		item.BackgroundColorHexStr = "#ff1700";
		// ImageResourceName is resolved by drawable name, so "profile" has to exist as
		// R.drawable.profile.
		View row = new ListViewAdapter(activity, Arrays.asList(item), R.layout.item_menu).getView(0, null, null);
		ViewGroup parent = row.findViewById(R.id.item_menu_parent);
		// a tagged group takes the value as its colour and its children are bound too
		assertEquals(Color.parseColor("#ff1700"), ((ColorDrawable) parent.getBackground()).getColor());
		// getCreatedFromResId shows the image came from the named resource.
		assertEquals(R.drawable.profile, shadowOf(((ImageView) parent.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals("پروفایل", ((TextView) parent.getChildAt(1)).getText().toString());
		// a null field shows as empty text
		assertEquals("", ((TextView) row.findViewById(R.id.item_menu_txtNotify)).getText().toString());

		// first stays empty. Only the row at position 1 is built, so a click there should report
		// 1.
		ContractInstallmentsResponse first = new ContractInstallmentsResponse(), second = new ContractInstallmentsResponse();
		second.maturityDate = "1404/08/01";
		second.installmentAmount = 45000000;
		final int[] clicked = {-1};
		HashMap<Integer, ListViewAdapter.RowChildClickCallBack> map = new HashMap<Integer, ListViewAdapter.RowChildClickCallBack>();
		// Map keys are child view ids; each callback gets the row position and the clicked child.
		map.put(R.id.item_list_installment_btnPay, (pos, child) -> clicked[0] = pos);
		ViewGroup inst = (ViewGroup) new ListViewAdapter(activity, Arrays.asList(first, second), R.layout.item_list_installment, map).getView(1, null, null);
		ViewGroup line = (ViewGroup) inst.getChildAt(0);
		assertEquals("1404/08/01", ((TextView) line.getChildAt(0)).getText().toString());
		// untagged labels keep their text
		assertEquals("سررسید: ", ((TextView) line.getChildAt(1)).getText().toString());
		// The long installmentAmount 45000000 is shown as plain digits with no grouping.
		assertEquals("45000000", ((TextView) ((ViewGroup) inst.getChildAt(1)).getChildAt(0)).getText().toString());
		Button pay = inst.findViewById(R.id.item_list_installment_btnPay);
		// The button keeps the text from its layout.
		assertEquals("پرداخت", pay.getText().toString());
		pay.performClick();
		assertEquals(1, clicked[0]);
	}
}
