/*
 * Builds a fragment that shows six fixed menu entries in a grid, styled through a ListViewAdapter
 * with a custom font and tilt effect, and opens one of two activities when the first or second
 * entry is tapped. onCreateView inflates the layout and then calls InitializeControls before
 * InitializeListeneres, since the click listener is attached to the grid that InitializeControls
 * looks up. menuItems is shared by the adapter, the row-bind callback and the click handler, which
 * all index it by position.
 */
package com.alvetix.iranmobileinsurance;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrono.view.ListViewAdapter;
import com.alvetix.iranmobileinsurance.model.GridMenuItem;

import java.util.ArrayList;
import java.util.List;

public class InsuranceRateFragment extends Fragment {

	View rootView = null;
	Typeface yekanFont = null;
	GridView grdMenuItems = null;
	ListViewAdapter lva = null;
	List<GridMenuItem> menuItems;

	public InsuranceRateFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_insurance_rate, container, false);

		InitializeControls();
		InitializeListeneres();

		return rootView;
	}

	private void InitializeControls() {
		// getActivity() is used for assets, so this must run while the fragment is attached.
		yekanFont = Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");
		grdMenuItems = (GridView) rootView.findViewById(R.id.fragment_insurance_rate_grdMenu);

		menuItems = GetMenuItems();
		lva = new ListViewAdapter(getActivity(), menuItems, R.layout.item_menu);
		lva.setTypeFace(yekanFont);
		lva.setTiltEnabled(true);
		lva.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
			@Override
			public void OnRowBound(int position, View convertView) {

				// A null NotifyString hides the badge and a non-empty one shows it; an empty
				// string changes nothing, so the view keeps whatever visibility it already had.
				if (menuItems.get(position).NotifyString == null) {
					TextView txtNotify = (TextView) convertView.findViewById(R.id.item_menu_txtNotify);
					if (txtNotify != null)
						txtNotify.setVisibility(View.GONE);
				} else if (menuItems.get(position).NotifyString.length() > 0) {
					TextView txtNotify = (TextView) convertView.findViewById(R.id.item_menu_txtNotify);
					if (txtNotify != null)
						txtNotify.setVisibility(View.VISIBLE);
				}

			}
		});
		grdMenuItems.setAdapter(lva);
	}

	private void InitializeListeneres() {

		grdMenuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Ids are looked up by grid position, so position 1 gives Id 2 and opens
				// InsuranceRateSaalesActivity; Ids 3 to 6 launch nothing.
				if (menuItems.get(position).Id == 1) {
					Intent i = new Intent(getActivity(), InsuranceRateBadaneActivity.class);
					startActivity(i);
				}
				if (menuItems.get(position).Id == 2) {
					Intent i = new Intent(getActivity(), InsuranceRateSaalesActivity.class);
					startActivity(i);
				}

			}
		});

	}

	/**
	 * List order is display order and sets each Id-to-position pairing; a new GridMenuItem is
	 * created for every entry, so each element is a separate object.
	 */
	private List<GridMenuItem> GetMenuItems() {
		List<GridMenuItem> result = new ArrayList<GridMenuItem>();
		GridMenuItem item = new GridMenuItem();
		item.Id = 1;
		item.Title = "نرخ بیمه بدنه";
		item.ImageResourceName = "badane";
		item.BackgroundColorHexStr = "#ff7900";
		result.add(item);

		item = new GridMenuItem();
		item.Id = 2;
		item.Title = "نرخ بیمه شخص ثالث";
		item.ImageResourceName = "accident";
		item.BackgroundColorHexStr = "#6fc41b";
		result.add(item);
		
		item = new GridMenuItem();
		item.Id = 3;
		item.Title = "آتش سوزی";
		item.ImageResourceName = "atashsoozi";
		item.BackgroundColorHexStr = "#cccccc";
		result.add(item);

		item = new GridMenuItem();
		item.Id = 4;
		item.Title = "حوادث";
		item.ImageResourceName = "accidentsins";
		item.BackgroundColorHexStr = "#cccccc";
		result.add(item);

		
		item = new GridMenuItem();
		item.Id = 5;
		item.Title = "مسئولیت";
		item.ImageResourceName = "inbox2";
		item.BackgroundColorHexStr = "#cccccc";
		result.add(item);
		
		item = new GridMenuItem();
		item.Id = 6;
		item.Title = "عمر";
		item.ImageResourceName = "profile";
		item.BackgroundColorHexStr = "#cccccc";
		result.add(item);

		return result;
	}

}
