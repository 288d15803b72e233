/*
 * Shows a news list kept in a local store through Entity and topped up from the server.
 * LoadNews(int) reads the stored items ordered by id and sends the first item's DateTimePersian to
 * the server. It saves each returned item as an OfflineNews row and then calls LoadNews() to
 * rebuild the adapter from the store. The list is therefore always drawn from the database, never
 * straight from the reply. Without a connection it shows the stored items alongside the
 * no-connection views, and a tap on the image repeats the fetch.
 */
package com.alvetix.iranmobileinsurance;

import android.annotation.SuppressLint;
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrono.view.ListViewAdapter;
import com.alvetix.iranmobileinsurance.model.OfflineNews;
import com.alvetix.iranmobileinsurance.model.PublicNewsInfo;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.garralia.ormdroid.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublicMessagesFragment extends Fragment{

	View rootView=null;
	Button btnSaales=null;
	Button btnBadane=null;
	ProgressBar progress=null;
	Typeface yekanFont=null;
	ListView lst=null;
	
	ImageView imgNoConnection=null;
	TextView txtNoConnection=null;
	
	/**
	 * Replaced on every LoadNews() call. Row clicks index into it by position.
	 */
	List<OfflineNews> news=new ArrayList<OfflineNews>();
	ListViewAdapter lva=null;
	/**
	 * Set by the scroll listener and passed to LoadNews(int) when the no-connection image is
	 * tapped.
	 */
	int pageIndex=0;
	
	/**
	 * Set true before the request and cleared as soon as the callback runs.
	 */
	boolean isLoading=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.fragment_public_messages, container, false);
		
		InitializeControls();
		InitializeListeneres();
		
		return rootView;
	}
	
	private void InitializeControls()
	{
		yekanFont=Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");
		lst=(ListView)rootView.findViewById(R.id.activity_public_messages_lst);
		
		progress=(ProgressBar)rootView.findViewById(R.id.fragment_public_messages_progressBar);
		imgNoConnection=(ImageView)rootView.findViewById(R.id.fragment_public_messages_imgNoConnection);
		txtNoConnection=(TextView)rootView.findViewById(R.id.fragment_public_messages_txtNoConnection);

		// The first fetch starts while the views are being bound. Its callback arrives later,
		// after onCreateView has also wired the listeners.
		LoadNews(0);
	}

    // Fetches news newer than the first stored item, saves them locally, then shows the stored list
    @SuppressLint("UseSparseArrays")
	private void LoadNews(int pgnumber) {
        progress.setVisibility(View.VISIBLE);
        imgNoConnection.setVisibility(View.GONE);
        txtNoConnection.setVisibility(View.GONE);

        isLoading = true;

        // Only the first item in this ordering supplies the date that is sent. With an empty
        // store, dt keeps its initial value.
        List<OfflineNews> oldNews = Entity.query(OfflineNews.class).orderBy(true, "id").executeMulti();

        String dt = "";
        if (oldNews.size() > 0)
            dt = oldNews.get(0).DateTimePersian;

        ProxyWebMethods.GetPublicNewsInfo(getActivity(),dt, new ProxyWebMethods.OnServiceCallCompleted() {
            @Override
            public void onCompletedCallback(boolean state, Object data, Object result, int statusCode, String message) {

            // Any exception in this callback is only logged; ex.getMessage() may be null, which
            // Log.e rejects, so it is logged as "null".
            try {
                // The progress bar and the flag are reset first, so they are cleared on both
                // success and failure.
                progress.setVisibility(View.GONE);
                isLoading = false;
                // On failure the no-connection views are shown above the stored list; a tap on the
                // image loads again.
                if (state == true) {

                    imgNoConnection.setVisibility(View.GONE);
                    txtNoConnection.setVisibility(View.GONE);

                    if (result != null) {
                        List<PublicNewsInfo> mess = (List<PublicNewsInfo>) result;

                        // Each returned item is copied field by field into a new OfflineNews and
                        // saved as a new row.
                        for (int i = 0; i < mess.size(); i++) {
                            OfflineNews nws = new OfflineNews();
                            nws.DateTimePersian = mess.get(i).DateTimePersian;
                            nws.ImageUrl = mess.get(i).ImageUrl;
                            nws.NewsSrc = mess.get(i).NewsSrc;
                            nws.Title = mess.get(i).Title;
                            nws.NewsUrl = mess.get(i).NewsUrl;
                            nws.NewsText = mess.get(i).NewsText;
                            nws.save();
                        }

                    }

                } else {
                    imgNoConnection.setVisibility(View.VISIBLE);
                    txtNoConnection.setVisibility(View.VISIBLE);
                }

                // Runs after both branches, so the stored list is redrawn whether or not the fetch
                // succeeded.
                LoadNews();
            }
            catch (Exception ex){
	Log.e("IIC",String.valueOf(ex.getMessage()));
}
            }
        });
    }

    @SuppressLint("UseSparseArrays")
	private void LoadNews() {

        // A new adapter is built on every call from the whole stored table, not just the items
        // that were added.
        news = Entity.query(OfflineNews.class).orderBy(true, "id").executeMulti();

        HashMap<Integer, ListViewAdapter.RowChildClickCallBack> map = new HashMap<Integer, ListViewAdapter.RowChildClickCallBack>();
        map.put(R.id.item_news_btnMore, new ListViewAdapter.RowChildClickCallBack() {
            @Override
            public void OnClick(int position, View view) {

                // The row's more button opens the item's NewsUrl with ACTION_VIEW, so the system
                // chooses the app that shows it.
                String newsUrl=news.get(position).NewsUrl;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(newsUrl));
                startActivity(intent);

            }

        });
        lva = new ListViewAdapter(getActivity(), news, R.layout.item_news,map);
        lva.setTypeFace(yekanFont);
        lva.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
            @Override
            public void OnRowBound(int position, View view) {

                // Even positions are white and odd positions light blue.
                if (position % 2 == 0)
                    view.setBackgroundColor(Color.WHITE);
                else
                    view.setBackgroundColor(Color.parseColor("#d7e9ff"));

            }
        });

        lst.setAdapter(lva);

        lst.post(new Runnable() {

            @Override
            public void run() {
            }
        });
    }
	
	private void InitializeListeneres()
	{
		imgNoConnection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadNews(pageIndex);
			}
		});
		
		
		lst.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
				final int last = firstVisibleItem + visibleItemCount;

				// Reached the end of the list
				if (last == totalItemCount)

				{
					// Fires whenever the last visible row is the last row, including when a short
					// list fits entirely on screen. For example, first row 10 with 13 visible out
					// of 23 gives 23 / 5 = 4.
					pageIndex=totalItemCount/5;
				}
				
				
			}
		});
	}

}
