/*
 * Shows a grid menu filled from Methods.GetMenuItems through a ListViewAdapter, and passes the
 * tapped GridMenuItem to an IPageSelected listener set by the host. ReloadMenu replaces both the
 * item list and the adapter, and SmsReceived calls it again so each row's notify marker is rebound
 * from fresh data. The bind callback and the click listener both read the menuItems field, so both
 * always use the latest list. InitializeControls must run before InitializeListeneres, because the
 * click listener attaches to the grid that ReloadMenu looks up.
 */
package com.alvetix.iranmobileinsurance;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrono.view.ListViewAdapter;
import com.alvetix.iranmobileinsurance.model.GridMenuItem;
import com.alvetix.publics.Methods;

import java.util.List;

public class MainFragment extends Fragment {

	View rootView = null;

	Button btnSaales = null;
	Button btnBadane = null;
	Typeface yekanFont = null;

	GridView menuList = null;
	List<GridMenuItem> menuItems;

	ListViewAdapter lva = null;

	private IPageSelected onPageSelected = null;

	/**
	 * The host sets this at any time; while it is null, taps on the grid are ignored.
	 */
	public void setOnPageSelected(IPageSelected onPageSelected) {
		this.onPageSelected = onPageSelected;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main, container, false);

		InitializeControls();
		InitializeListeneres();

		return rootView;
	}

	private void InitializeControls() {

		// The font has to be loaded before ReloadMenu, because ReloadMenu hands yekanFont to the
		// adapter.
		yekanFont = Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");

		ReloadMenu();
	}

	/**
	 * Each call looks up the grid again and builds a new adapter over a fresh list, so repeated
	 * calls replace the old rows instead of adding to them.
	 */
	private void ReloadMenu() {
		menuList = (GridView) rootView.findViewById(R.id.fragment_main_grdMenu);

		menuItems = Methods.GetMenuItems();

		lva = new ListViewAdapter(getActivity(), menuItems, R.layout.item_menu);
		lva.setTypeFace(yekanFont);
		lva.setTiltEnabled(true);
		// The callback reads menuItems at bind time, so rows bound after a reload use the new
		// list.
		lva.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {

			@Override
			public void OnRowBound(int position, View rowView) {

				// The notify marker is shown for a non-empty NotifyString and hidden for a null or
				// empty one, so a recycled row never keeps its last state.
				if (menuItems.get(position).NotifyString != null && menuItems.get(position).NotifyString.length() > 0) {
					TextView txtNotify = (TextView) rowView.findViewById(R.id.item_menu_txtNotify);
					if (txtNotify != null)
						txtNotify.setVisibility(View.VISIBLE);
				} else {
					TextView txtNotify = (TextView) rowView.findViewById(R.id.item_menu_txtNotify);
					if (txtNotify != null)
						txtNotify.setVisibility(View.GONE);
				}

			}
		});

		menuList.setAdapter(lva);

	}

	private void InitializeListeneres() {

		// The position is looked up in menuItems when the tap happens, which after a reload is the
		// newest list.
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (onPageSelected != null)
					onPageSelected.onPageSelected(menuItems.get(position));

			}
		});

	}

	// ===================================================================================
	// Interface

	public interface IPageSelected {
		void onPageSelected(GridMenuItem item);
	}

	/**
	 * ReloadMenu reads rootView, so this works only after onCreateView has run.
	 */
	public void SmsReceived() {
		Log.e("", "Reload Called");
		ReloadMenu();
	}

}
