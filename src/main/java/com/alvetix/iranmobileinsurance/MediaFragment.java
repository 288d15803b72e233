/*
 * Shows a grid of videos fetched with ProxyWebMethods.GetAparatVideos and fetches again on every
 * onResume, with a spinner shown while the call runs. A callback with result code 1 stores the
 * UserVideos result and builds a new adapter from its videobyuser array, shortening long titles.
 * Tapping a cell opens an ACTION_VIEW intent for a web URL made from that video's uid. The grid
 * position is used directly as an index into userVideos.videobyuser, which works because the
 * adapter list is built from that array in the same order without skipping any entry.
 */
package com.alvetix.iranmobileinsurance;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixrono.view.ListViewAdapter;
import com.norbevex.model.UserVideos;
import com.norbevex.model.videobyuser;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;

import java.util.ArrayList;
import java.util.List;

public class MediaFragment extends Fragment {

	View rootView = null;

	Button btnSaales = null;
	Button btnBadane = null;
	Typeface yekanFont = null;

	ImageView imgPlay = null;
	ProgressBar progress = null;

	GridView grdVideo = null;

	/**
	 * Holds the last result stored by a code 1 callback; the click handler reads it, and it stays
	 * null until such a callback arrives.
	 */
	UserVideos userVideos = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_media, container, false);

		InitializeControls();
		InitializeListeneres();

		return rootView;
	}

	private void InitializeControls() {

		yekanFont = Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");

		grdVideo = (GridView) rootView.findViewById(R.id.fragment_media_grdVideo);
		progress = (ProgressBar) rootView.findViewById(R.id.fragment_media_progressBar);

	}

	private void InitializeListeneres() {

		grdVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (userVideos != null && userVideos.videobyuser != null) {
					// The position matches the array index because every array entry is added to
					// the adapter list in order.
					String videoCode = userVideos.videobyuser[position].uid;

					String url = "http://www.norbevex.com/v/" + videoCode;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading on every resume means that returning from the opened video brings a fresh
		// list.
		LoadVideoList();

	}

	private void LoadVideoList() {

		// The spinner is hidden at the end of the callback whatever the result code.
		progress.setVisibility(View.VISIBLE);

		ProxyWebMethods.GetAparatVideos(getActivity(), new ProxyWebMethods.OnServiceCallCompleted() {

			@Override
			public void onCompletedCallback(boolean isSuccess, Object data, Object dataList, int resultCode, String resultMessage) {
				// Only result code 1 fills the grid; on any other code the old list stays and only the
				// spinner is hidden.
				if (resultCode == 1) {

					// This is set even when the cast data is null; in that case the grid keeps its
					// old adapter, but taps are ignored until a later load.
					userVideos = (UserVideos) data;

					if (userVideos != null && userVideos.videobyuser != null) {

						List<videobyuser> videos = new ArrayList<videobyuser>();

						for (videobyuser v : userVideos.videobyuser) {

							// Titles longer than 36 characters are cut to their first 36 and given
							// "..."; a 40-character title becomes 39. This edits the shared
							// objects, so a second pass on the same data would not shorten them
							// again.
							if (v.title.length() > 36) {
								v.title = v.title.substring(0, 36) + "...";
							}

							videos.add(v);

						}

						// A new adapter replaces any earlier one, so the grid shows only the
						// latest fetch.
						ListViewAdapter lva = new ListViewAdapter(getActivity(), videos, R.layout.item_video);
						grdVideo.setAdapter(lva);

					}
				}

				progress.setVisibility(View.GONE);
			}
		});

	}

}
