/*
 * Lets the user search health care providers by province, city zone and provider type, then shows
 * the results page by page with a button to dial each provider. On first run, a background
 * DataLoader fills the local city and type tables from bundled CSV files, adjusts a few rows, and
 * then sets the province and type lists that the pickers read. ComboDialog is the shared picker:
 * it reports the tapped row index through OnItemSelected, and the caller stores that row as the
 * selection. A search needs a city and a type, starts at page 0, and appends each reply to
 * HcpRecords. Scrolling to the end of a full page asks for the next page.
 */
package com.alvetix.iranmobileinsurance;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrono.io.CsvReader;
import com.ixrono.view.ListViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.alvetix.iranmobileinsurance.model.HcpCities;
import com.alvetix.iranmobileinsurance.model.HcpResponse;
import com.alvetix.iranmobileinsurance.model.HcpTypes;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.garralia.ormdroid.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HcpFragment extends Fragment {
	View rootView = null;
	Typeface yekanFont = null;
	/**
	 * Rows requested per page. It is also used to decide whether another page can exist and where
	 * to scroll after a page arrives.
	 */
	final int PAGE_COUNT = 10;

	LinearLayout llOstan = null;
	LinearLayout llCity = null;
	LinearLayout llType = null;
	LinearLayout llSpecialty = null;
	TextView txtOstan = null;
	TextView txtCity = null;
	TextView txtType = null;
	TextView txtSpecialty = null;
	EditText txtName = null;
	Button btnSearch = null;
	/**
	 * Holds every city row after loading. Each time the city picker opens, it is replaced by the
	 * rows of the chosen province, and the picker's callback indexes that list.
	 */
	List<HcpCities> lstCities = null;
	/**
	 * Written by the DataLoader thread and read on the main thread when the type picker opens;
	 * volatile makes the newly assigned list visible there.
	 */
	volatile List<HcpTypes> lstTypes = new ArrayList<>();
	/**
	 * Holds one HcpCities row for each distinct province name. It is set only once the loader has
	 * finished building it.
	 */
	volatile List<HcpCities> lstOstan = new ArrayList<>(); // Unique provinces
	/**
	 * Rows from every page of the current search. The result adapter, the dial callback and the
	 * row binder all index into this list by row position, so it must stay in step with what the
	 * list view shows.
	 */
	List<HcpResponse> HcpRecords = new ArrayList<>();
	List<HcpResponse> newHcpRecords = new ArrayList<>();
	/**
	 * An empty string means no province has been chosen, and the city picker ignores taps while it
	 * is empty.
	 */
	String selectedProvince = "";
	HcpCities selectedCity = null;
	HcpTypes selectedHcpType = null;
	ListViewAdapter lva = null;
	ListView lstResult = null;
	ImageView imgNoConnection = null;
	TextView txtNoConnection = null;
	ProgressBar progress = null;
	int pageIndex = 0;
	/**
	 * Set just before a request and cleared in its callback, so the scroll listener cannot send a
	 * second request while one is still pending.
	 */
	boolean isLoading = false;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hcp_search, container,false);
        // The controls must be looked up before listeners can be attached to them.
        InitializeControls();
        InitializeListeneres();
        return rootView;
	}

	private void InitializeControls() {
		// Loaded once per view creation and handed to both the result adapter and the picker
		// adapters.
		yekanFont = Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");
		llOstan = (LinearLayout) rootView.findViewById(R.id.fragment_hcp_search_Ostan);
		llCity = (LinearLayout) rootView.findViewById(R.id.fragment_hcp_search_City);
		llType = (LinearLayout) rootView.findViewById(R.id.fragment_hcp_search_Type);
		llSpecialty = (LinearLayout) rootView.findViewById(R.id.fragment_hcp_search_Specialty);
		txtOstan = (TextView) rootView.findViewById(R.id.fragment_hcp_txtOstan);
		txtCity = (TextView) rootView.findViewById(R.id.fragment_hcp_txtCity);
		txtType = (TextView) rootView.findViewById(R.id.fragment_hcp_txtType);
		txtSpecialty = (TextView) rootView.findViewById(R.id.fragment_hcp_search_txtSpecialty);
		txtName = (EditText) rootView.findViewById(R.id.fragment_hcp_search_txtName);
		btnSearch = (Button) rootView.findViewById(R.id.fragment_hcp_btnSearch);
		lstResult = (ListView) rootView.findViewById(R.id.fragment_hcp_lstResult);
		imgNoConnection = (ImageView) rootView.findViewById(R.id.fragment_hcp_imgNoConnection);
		txtNoConnection = (TextView) rootView.findViewById(R.id.fragment_hcp_txtNoConnection);
		progress = (ProgressBar) rootView.findViewById(R.id.fragment_hcp_progressBar);
		
		txtOstan.setTypeface(yekanFont);
		txtCity.setTypeface(yekanFont);
		txtType.setTypeface(yekanFont);
		txtSpecialty.setTypeface(yekanFont);
		txtName.setTypeface(yekanFont);
		btnSearch.setTypeface(yekanFont);
		
		// Starts on every view creation. Until it finishes, the pickers show whatever lists the
		// fields hold at that moment.
		new DataLoader().start();
	}
	
	private void InitializeListeneres() {
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchHcp();
			}
		});
		llOstan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnItemSelected onSelected = new OnItemSelected() {
					@Override
					public void onItemSelected(int position) {
						txtOstan.setText(getActivity().getResources().getString(R.string._ostan) + " " + lstOstan.get(position).provinceName);
						txtCity.setText(R.string._shahr);
						// Changing the province drops the chosen city, so a search cannot pair a
						// new province with a city from the old one.
						selectedCity = null;
						selectedProvince = lstOstan.get(position).provinceName;
					}
				};
				new ComboDialog(getActivity(), lstOstan , R.layout.item_list_province, onSelected).show();
			}
		});
		llCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String selectedOstan = selectedProvince;
				// With no province chosen, the tap does nothing.
				if (selectedOstan.length() > 0) {
					// The local table is filtered by the exact province name and sorted by zone
					// name. The result replaces lstCities, which the selection callback below then
					// indexes.
					lstCities = Entity.query(HcpCities.class).where("provinceName like '" + selectedOstan + "'").orderBy(new String[]{"zoneName"}).executeMulti();
					OnItemSelected onSelected = new OnItemSelected() {
						@Override
						public void onItemSelected(int position) {
							txtCity.setText(lstCities.get(position).zoneName);
							selectedCity = lstCities.get(position);
						}
					};
					new ComboDialog(getActivity(), lstCities , R.layout.item_list_city, onSelected).show();
				}
			}
		});
		llType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnItemSelected onSelected = new OnItemSelected() {
					@Override
					public void onItemSelected(int position) {
						txtType.setText(lstTypes.get(position).typeName);
						selectedHcpType = lstTypes.get(position);
					}
				};
				// The callback indexes lstTypes as it stands when a row is tapped. This is the
				// same list the dialog holds, because ComboDialog keeps the reference it is given.
				new ComboDialog(getActivity(), lstTypes , R.layout.item_list_hcp_type, onSelected).show();
			}
		});

		lstResult.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Acts only when the last row is on screen.
				if ( (firstVisibleItem + visibleItemCount) == totalItemCount) {
					// Integer division gives the page to fetch next. Example: 20 rows loaded with
					// PAGE_COUNT 10 gives page 2, while 0 rows gives 0, which the check below
					// skips so the first page only comes from the search button. A partial last
					// page (15 rows) means there is no next page, so nothing is fetched.
					pageIndex = totalItemCount / PAGE_COUNT;
					// No page is fetched while a request is pending or before any city is chosen.
					if (!isLoading && selectedCity != null) {
						if (pageIndex > 0 && totalItemCount % PAGE_COUNT == 0) {
							LoadHcpRecords(pageIndex);
						}
					}
				}
			}
		});
	}

	private void SearchHcp() {
		// A new search starts again from page 0 and drops all rows collected by earlier paging;
		// the list shown from them is told at once.
		pageIndex = 0;
		// The old adapter still wraps this same list, so the notify clears the rows on screen
		// before the new request returns.
		HcpRecords.clear();
		if (lva != null)
			lva.notifyDataSetChanged();
		LoadHcpRecords(pageIndex);
	}

	private void LoadHcpRecords(int pageIndex) {
		// City is checked before type. Each failed check shows a Toast and returns before any
		// request is sent, so progress and isLoading are left as they were.
		if (selectedCity == null) {
			Toast.makeText(getActivity(), R.string._errOstanraentekhabkonid, Toast.LENGTH_SHORT).show();
			return;
		}
		if (selectedHcpType == null) {
			Toast.makeText(getActivity(), R.string._errNoemajaraentekhabkonid, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String docName = txtName.getText().toString();
		String spc = "";
		// The progress bar is shown and the error views are hidden for the duration of the
		// request; the callback reverses both.
		progress.setVisibility(View.VISIBLE);
		imgNoConnection.setVisibility(View.GONE);
		txtNoConnection.setVisibility(View.GONE);

		this.isLoading = true;
		ProxyWebMethods
			.GetHcpRecords(
				 getActivity(),
				 pageIndex, PAGE_COUNT,
				 selectedHcpType.mainTypeId, 
				 selectedHcpType.typeId, 
				 docName, spc, 
				 selectedCity.cityCode, 
				 selectedCity.zoneCode,
				 true,
				 new ProxyWebMethods.OnServiceCallCompleted() {
					@Override
					public void onCompletedCallback(boolean success, Object data, Object recs, int resultCode, String message) {
						// These are reset before the activity check, so a reply that arrives after
						// the user leaves still clears the scroll guard.
						progress.setVisibility(View.GONE);
						isLoading = false;
						// The user may have left the screen before the reply
						if (getActivity() == null) return;
						if (success) {
							newHcpRecords = (List<HcpResponse>) recs;
							// A page with no rows leaves both the list and the adapter as they
							// are. The row count then stays a multiple of PAGE_COUNT, so scrolling
							// to the end again sends the same page request again.
							if (HcpRecords != null && newHcpRecords.size() > 0) {
								for (HcpResponse hcpResponse : newHcpRecords) {
									HcpRecords.add(hcpResponse);
								}

								// Keyed by the id of the child view inside each row. The lookup
								// reads HcpRecords at tap time, so it also works for rows appended
								// by later pages.
								HashMap<Integer, ListViewAdapter.RowChildClickCallBack> clickCallbacks = new HashMap<>();
								clickCallbacks.put(R.id.item_list_hcp_response_btnCall, new ListViewAdapter.RowChildClickCallBack() {
									@Override
									public void OnClick(int rowIndex, View view) {
										if (HcpRecords.get(rowIndex).tel != null) {
											CallPhone(HcpRecords.get(rowIndex).tel);
										}
									}
								});

								// A new adapter is built over the same HcpRecords list after every
								// page that brings rows.
								lva = new ListViewAdapter(getActivity(), HcpRecords, R.layout.item_list_hcp_response, clickCallbacks);
								lva.setTypeFace(yekanFont);
								lva.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
									@Override
									public void OnRowBound(int rowNumber, View row) {
										// Even rows are white and odd rows are tinted, counted
										// from the first row of the whole list.
										if (rowNumber % 2 == 0) {
											row.setBackgroundColor(Color.WHITE);
										} else {
											row.setBackgroundColor(Color.parseColor("#d7e9ff"));
										}

										TextView callButton = (TextView) row.findViewById(R.id.item_list_hcp_response_btnCall);
										TextView iilFlagText = (TextView) row.findViewById(R.id.item_list_hcp_response_txtIILFlag);

										// Rows without a phone number hide the dial button, which
										// matches the null check in the click callback.
										if (HcpRecords.get(rowNumber).tel == null) {
											callButton.setVisibility(View.GONE);
										} else {
											callButton.setVisibility(View.VISIBLE);
										}

										if (HcpRecords.get(rowNumber).IILFlag) {
											iilFlagText.setText(R.string._darinmarkazmoarefinameinterneti);
										} else {
											iilFlagText.setText("");
										}
									}
								});
								lstResult.setAdapter(null);
								lstResult.setAdapter(lva);

								// Posted so it runs after the list has taken the new adapter. It
								// puts the first row of the newest page at the top: with 20 rows,
								// setSelection(10) shows row 10 first, and with 15 rows it shows
								// row 5.
								lstResult.post(new Runnable() {
									@Override
									public void run() {
										int totalRows = lva.getCount();
										lstResult.setSelection(totalRows - PAGE_COUNT);
									}
								});
							}
						} else {
							// A failed request shows the no-connection image and text, and the
							// rows already loaded stay in the list.
							imgNoConnection.setVisibility(View.VISIBLE);
							txtNoConnection.setVisibility(View.VISIBLE);
						}
					}
				}
			);
	}
	private void CallPhone(String tel) {
		// The scheme is added only when missing, so both "123" and "tel:123" become "tel:123".
		if (!tel.startsWith("tel:")) {
			tel = "tel:" + tel;
		}
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * This runs off the main thread and fills lstCities, lstTypes and lstOstan. The combo dialogs
	 * read these fields with no wait, so opening one before the loader finishes shows an empty
	 * list.
	 */
	private class DataLoader extends Thread {
		@Override
		public void run() {
			try {
				// Reads the local table first. Only when it is empty is the CSV asset parsed, and
				// each row is given ids 1, 2, 3 and so on in file order before it is saved.
				lstCities = Entity.query(HcpCities.class).executeMulti();
				if(lstCities.size() == 0){
					lstCities = (List<HcpCities>) CsvReader.readCsvToObject(getActivity(), "base_offline/cities.csv", ";", true, new TypeToken<List<HcpCities>>() {}.getType() );
					int id = 1;
					for(HcpCities hc: lstCities){
						hc.id = id;
						hc.save();
						id++;
					}
				}

				// This local list is used only for seeding. lstTypes is read again, sorted, at the
				// end.
				List<HcpTypes> types = Entity.query(HcpTypes.class).executeMulti();
				if(types.size() == 0){
					types = (List<HcpTypes>) CsvReader.readCsvToObject(getActivity(), "base_offline/hcp_types.csv", ";", true, new TypeToken<List<HcpTypes>>() {}.getType() );
					int id = 1;
					for(HcpTypes ht: types){
						ht.id = id;
						ht.save();
						id++;
					}
				}
				// Remove hcp type 22/121 if present
				HcpTypes delRecord = Entity.query(HcpTypes.class).where(" mainTypeId = '22' and typeId='121' ").execute();
				// Runs on every load; once the row has been deleted the query returns null and
				// this step is skipped.
				if (delRecord != null) {
					delRecord.delete();
				}

				// Prefix the numeric zone names of city 11712 with the word for "zone"
				HcpCities record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '1' ").execute();
				// The block runs only while a zone named '1' exists. After the first pass renames
				// it, the check fails, so the renaming happens once per database.
				if (record != null) {
					record.zoneName = "منطقه " + record.zoneName;
					record.save();

					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '2' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '3' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '4' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '5' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '6' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '7' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '8' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '9' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '10' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '11' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '12' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '13' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '14' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '15' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '16' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '17' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '18' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '19' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '20' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '21' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
					record = Entity.query(HcpCities.class).where(" cityCode = '11712' and zoneName = '22' ").execute();
					record.zoneName = "منطقه " + record.zoneName;
					record.save();
				}

				// Keep one entry per province; the list is filled here and then published whole,
				// so a picker never reads it while it grows
				List<HcpCities> persistantProvinces = Entity.query(HcpCities.class).orderBy(new String[]{"provinceName"}).executeMulti();
				List<HcpCities> provinces = new ArrayList<>();
				String prevOstan = "";
				for (HcpCities rec : persistantProvinces) {
					if (!prevOstan.equals(rec.provinceName.trim())) {
						provinces.add(rec);
						prevOstan = rec.provinceName.trim();
					}
				}
				lstOstan = provinces;
				// Types are sorted by name for the picker.
				lstTypes = Entity.query(HcpTypes.class).orderBy(new String[]{"typeName"}).executeMulti();
			} catch (Exception ex) {
				Log.e("HCP Data Loader Thread", ex.getMessage());
			}
		}
	}

    /**
     * itemIndex is the tapped position in the list the dialog was built with.
     */
    public interface OnItemSelected {
		public abstract void onItemSelected(int itemIndex);
	}

	/**
	 * Full-screen, untitled dialog that lists the given items using the given row layout. A tap
	 * reports the position and then closes the dialog.
	 */
	private class ComboDialog extends Dialog {
		private String evenRowBGColor = "#ffffff";
		private String oddRowBGColor = "#e3f1ff";
		Context context = null;
		/**
		 * Holds the caller's list itself, so the picker shows that list's contents at the time it
		 * is drawn.
		 */
		List<?> items = null;
		OnItemSelected onSelected = null; 
		int rowLayoutResId;

        public ComboDialog(Context contxt, List<?> listItems, int rowLayoutResourceId , OnItemSelected onItemSelected ) {
			super(contxt);
			onSelected = onItemSelected;
			context = contxt;
			items = listItems;
			rowLayoutResId = rowLayoutResourceId; 
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title feature must be requested before setContentView, which the Android Dialog
			// API requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_list_select);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			ListView lstSelectList = (ListView) findViewById(R.id.dialog_list_select_lst);
			ListViewAdapter adapter = new ListViewAdapter(context, items, rowLayoutResId); 
	        adapter.setTypeFace(yekanFont);
	        
	        // Alternate row background colors
	        adapter.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
				@Override
				public void OnRowBound(int rowNumber, View row) {
					if (rowNumber % 2 == 0) {
						row.setBackgroundColor(Color.parseColor(evenRowBGColor));
					} else {
						row.setBackgroundColor(Color.parseColor(oddRowBGColor));
					}
			}});
	        
	        // Handle selection
	        lstSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The selection is reported before the dialog closes, so the caller's views
					// update while the dialog is still shown.
					onSelected.onItemSelected(position);
	            	dismiss();
				}
	        });

	        lstSelectList.setAdapter(adapter);
		}
	}
}
