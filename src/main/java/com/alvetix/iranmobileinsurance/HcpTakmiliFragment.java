/*
 * Fetches a person's contracts and then the covers of a chosen contract through two
 * ProxyWebMethods requests, and shows each result in its own ListView. The code sent comes from
 * the input field. When Methods.GetMelliCode returns a non-empty stored code, onResume fills that
 * field and hides it. The OK button loads the contracts field, and tapping a row uses that same
 * list by position to request covers. Each bind step builds a fresh adapter over the latest list,
 * stripes the rows and resizes the ListView to fit every row.
 */
package com.alvetix.iranmobileinsurance;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrono.view.ListViewAdapter;
import com.alvetix.iranmobileinsurance.model.HcpTakmiliContract;
import com.alvetix.iranmobileinsurance.model.HcpTakmiliCover;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.Methods;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class HcpTakmiliFragment extends Fragment {

	View rootView = null;
	Typeface yekanFont = null;

	TextView txtCoversTitle = null;
	TextView txtNcodeTitle = null;
	EditText txtNCode = null;
	Button btnOk = null;
	ProgressBar progress = null;
	ListView lstResultIns = null;
	ListView lstResultCovers = null;

	List<HcpTakmiliContract> contracts = null;
	ListViewAdapter lvaIns = null;

	List<HcpTakmiliCover> covers = null;
	ListViewAdapter lvaCovers = null;

	/**
	 * Set from the stored code in onResume. Requests read the input field instead, which holds the
	 * same code whenever one is stored.
	 */
	String nCode = "";

	int pageIndex = 0;

	/**
	 * True while a covers request is pending. LoadCovers sets it, and its callback clears it first
	 * thing.
	 */
	boolean isLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_hcp_takmili, container, false);

		InitializeControls();
		InitializeListeneres();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// On every resume a non-empty stored code overwrites the input. With an empty one the
		// typed text is kept and the field stays editable.
		nCode = Methods.GetMelliCode(getActivity());

		if (nCode.length() != 0) {
			txtNCode.setText(nCode);
			txtNCode.setVisibility(View.GONE);
			txtNcodeTitle.setVisibility(View.GONE);
		} else {
			txtNCode.setVisibility(View.VISIBLE);
			txtNcodeTitle.setVisibility(View.VISIBLE);
		}
	}

	private void InitializeControls() {

		yekanFont = Typeface
				.createFromAsset(getActivity().getAssets(), "byekan.ttf");

		btnOk = (Button) rootView.findViewById(R.id.fragment_hcp_takmili_btnOk);
		lstResultIns = (ListView) rootView
				.findViewById(R.id.fragment_hcp_takmili_lstIns);
		lstResultCovers = (ListView) rootView
				.findViewById(R.id.fragment_hcp_takmili_lstCovers);

		txtNCode = (EditText) rootView
				.findViewById(R.id.fragment_hcp_takmili_txtNCode);
		txtNcodeTitle = (TextView) rootView
				.findViewById(R.id.fragment_hcp_takmili_txtNCodeTitle);
		txtCoversTitle = (TextView) rootView
				.findViewById(R.id.fragment_hcp_takmili_txtCovers);

		progress = (ProgressBar) rootView
				.findViewById(R.id.fragment_hcp_progressBar);

		btnOk.setTypeface(yekanFont);

		txtNcodeTitle.setTypeface(yekanFont);
		txtCoversTitle.setTypeface(yekanFont);
	}

	private void InitializeListeneres() {
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadTakmiliRecords();
			}
		});

		lstResultIns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Checks the position against contracts, the list this ListView was bound to,
				// before LoadCovers reads that index.
				if (contracts.size() > position) {
					LoadCovers(position);
				}
			}
		});
	}

	private void LoadTakmiliRecords() {

		// This local shadows the field. Contracts are fetched with the typed text, and LoadCovers
		// reads the same text.
		String nCode = txtNCode.getText().toString();
		// With the button disabled, no second contracts request can start until the callback
		// restores the label and enables it.
		btnOk.setText("...");
		btnOk.setEnabled(false);
		ProxyWebMethods.GetHcpTakmiliContracts(getActivity(), nCode,
				new ProxyWebMethods.OnServiceCallCompleted() {

					@SuppressWarnings("unchecked")
					@Override
					public void onCompletedCallback(boolean status,
							Object data, Object result,
							int code, String message) {
						// The user may have left the screen before the reply
						if (getActivity() == null) return;
						btnOk.setText(getActivity().getResources().getString(R.string._bazyabi));
						btnOk.setEnabled(true);
						// A failed request leaves the contracts already shown.
						if (status) {
							contracts = (List<HcpTakmiliContract>) result;
							BindContractsListView();
						}
					}
				});
	}

	@SuppressLint("UseSparseArrays")
	private void BindContractsListView() {
		// Maps the id of a view inside each contract row to a callback that receives the row
		// position. The map is handed to the adapter together with the row layout.
		HashMap<Integer, ListViewAdapter.RowChildClickCallBack> map = new HashMap<Integer, ListViewAdapter.RowChildClickCallBack>();
		map.put(R.id.item_list_hct_contract_btnMoarefiname,
				new ListViewAdapter.RowChildClickCallBack() {

					@Override
					public void OnClick(int position, View view) {
						LoadMoarefiname(position);
					}
				});

		ListViewAdapter adapter = new ListViewAdapter(getActivity(), contracts,
				R.layout.item_list_hcp_contract, map);
		adapter.setTypeFace(yekanFont);
		adapter.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {

			@Override
			public void OnRowBound(int line, View row) {
				// Stripes rows by index parity: rows 0, 2 and 4 get the tinted background, and
				// rows 1, 3 and 5 get white.
				if (line % 2 == 0) {
					// even
					row.setBackgroundColor(Color.parseColor("#e3f1ff"));
				} else {
					// odd
					row.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
		});
		lstResultIns.setAdapter(adapter);
		// Runs after setAdapter because the measurement reads its rows from the adapter now
		// attached to the list.
		setListViewHeightBasedOnChildren(lstResultIns);
	}

	private void LoadMoarefiname(int rowIndex) {
	}

	private void LoadCovers(int row) {

		// One covers request at a time, so the loading text is never captured as the title.
		if (isLoading)
			return;
		isLoading = true;
		// Captured before the loading text is set, so the callback can restore it whether the
		// request succeeds or fails.
		final String oldtitle = txtCoversTitle.getText().toString();
		txtCoversTitle.setText("دریافت اطلاعات پوشش های بیمه ای...");
		// Uses the code in the input, which onResume fills with a stored one, and the tapped
		// contract's id.
		ProxyWebMethods.GetHcpTakmiliCovers(getActivity(), txtNCode.getText().toString(),
				contracts.get(row).contractId, new ProxyWebMethods.OnServiceCallCompleted() {

					@SuppressWarnings({ "unchecked" })
					@Override
					public void onCompletedCallback(boolean status,
							Object data, Object result,
							int code, String message) {
						// Cleared before the activity check, so a reply that arrives after leaving
						// the screen still unblocks later taps.
						isLoading = false;
						if (getActivity() == null) return;
						txtCoversTitle.setText(oldtitle);
						// A failed request leaves the covers already shown.
						if (status) {
							covers = (List<HcpTakmiliCover>) result;
							BindCoversListView();
						}
					}
				});
	}

	private void BindCoversListView() {
		ListViewAdapter adapter = new ListViewAdapter(getActivity(), covers,
				R.layout.item_list_hcp_cover, null);
		adapter.setTypeFace(yekanFont);
		adapter.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {

			@Override
			public void OnRowBound(int line, View row) {
				if (line % 2 == 0) {
					// even
					row.setBackgroundColor(Color.parseColor("#e3f1ff"));
				} else {
					// odd
					row.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
		});

		lstResultCovers.setAdapter(adapter);
		setListViewHeightBasedOnChildren(lstResultCovers);
	}


	/**
	 * Sets the list height to the sum of its rows so that every row shows at once. Each row is
	 * built through the adapter, reusing the previous row view, and measured with no height limit.
	 * The sum starts at 50, and one divider height is added between each pair of rows. For
	 * example, three rows of 40 px with 2 px dividers give 50 + 120 + 4 = 174. With no rows the
	 * loop is skipped and the height becomes 50 minus one divider.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListViewAdapter listAdapter = (ListViewAdapter) listView.getAdapter();
		// Without an adapter there is nothing to measure, so the height stays as it is.
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 50;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		View listItem=null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			listItem = listAdapter.getView(i, listItem, listView);
			if (i==0) {
				listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	public interface OnItemSelected {
		public void onItemSelected(final int index);
	}
}
