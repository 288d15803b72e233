/*
 * Shows a full-screen dialog with no title bar, a title and message taken from the constructor,
 * the bundled font, and an OK button that dismisses it.
 */
package com.alvetix.iranmobileinsurance;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class InfoDialog extends Dialog {

	Context context = null;
	TextView title = null;
	TextView content = null;
	Button btnOk = null;
	String titleStr = "";
	String contentStr = "";
	Typeface tf = null;

	/**
	 * Only stores the strings and context. The views exist once onCreate sets the layout, and
	 * InitializeControls applies the strings to them there.
	 */
	public InfoDialog(Context context, String title, String content) {
		super(context,R.style.full_screen_dialog);
		this.context = context;
		titleStr = title;
		contentStr = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_info);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		InitializeControls();
		InitializeListeners();
	}

	private void InitializeControls() {
		title = (TextView) findViewById(R.id.dialog_info_txtTitle);
		content = (TextView) findViewById(R.id.dialog_info_txtContent);
		btnOk = (Button) findViewById(R.id.dialog_info_btnOk);
		// Loaded through the context kept from the constructor, and applied to the title and
		// message only.
		tf = Typeface.createFromAsset(context.getAssets(), "byekan.ttf");
		
		if(tf != null) {
			title.setTypeface(tf);
			content.setTypeface(tf);
		}
		
		title.setText(titleStr);
		content.setText(contentStr);
	}

	private void InitializeListeners() {
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InfoDialog.this.dismiss();
			}
		});
	}
}
