/*
 * Shows the user's insurance policies, looked up by a national code and birth year kept in storage
 * through Methods. onCreateView binds the views and the font in InitializeControls before
 * InitializeListeneres attaches the click handler, because that handler uses those fields. The
 * button stores the typed values and queries the server, and onResume does the same from the
 * stored values. GetInsurancesFromServer puts a successful reply into items, caches it as JSON and
 * calls BindListView. On a failure it falls back to GetInsurances, which reads that cache.
 * BindListView builds an adapter over items, and setListViewHeightBasedOnChildren then gives the
 * list the full height of its rows.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrono.view.ListViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvetix.iranmobileinsurance.model.GeneralInfo;
import com.alvetix.iranmobileinsurance.model.ProfileResponseInfo;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileFragment extends Fragment
{
	
	View rootView=null;
	Button btnOk=null;
	EditText txtNCode=null,txtBYear=null;
	ListView lst=null;
	Typeface yekanFont=null;
	TextView txtTitle=null;
	TextView txtName=null;
	
	/**
	 * Shared by the server callback, the cache fallback and the row callbacks. It is only ever
	 * replaced as a whole, so row clicks and row colouring index into whichever list was bound
	 * last.
	 */
	List<ProfileResponseInfo> items=new ArrayList<ProfileResponseInfo>();
	
	/**
	 * Both panels are hidden by onResume as soon as a code or a year is stored.
	 */
	LinearLayout panelNCode=null;
	LinearLayout panelBYear=null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.fragment_profile, container, false);
		InitializeControls();
		InitializeListeneres();
		
		return rootView;
	}
	
	
	private void InitializeControls(){
		yekanFont=Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");
		txtNCode=(EditText)rootView.findViewById(R.id.fragment_profile_txtNCode);
		txtBYear=(EditText)rootView.findViewById(R.id.fragment_profile_txtBYear);
		txtTitle=(TextView)rootView.findViewById(R.id.fragment_profile_txtTitle);
		txtName=(TextView)rootView.findViewById(R.id.fragment_profile_txtName);
		btnOk=(Button)rootView.findViewById(R.id.fragment_profile_btnOk);
		lst=(ListView)rootView.findViewById(R.id.fragment_profile_lstIns);
		
		// The title stays hidden until a request starts, and a failed request hides it again.
		txtTitle.setVisibility(View.GONE);

		txtTitle.setTypeface(yekanFont);
		txtNCode.setTypeface(yekanFont);
		txtBYear.setTypeface(yekanFont);
		txtName.setTypeface(yekanFont);
		btnOk.setTypeface(yekanFont);
	
		panelNCode=(LinearLayout)rootView.findViewById(R.id.fragment_darman_panelNCode);
		panelBYear=(LinearLayout)rootView.findViewById(R.id.fragment_profile_panelBYear);
	
	}
	
	@SuppressLint("UseSparseArrays")
	private void InitializeListeneres(){
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String NCode=txtNCode.getText().toString();
				String BYear=txtBYear.getText().toString();

				// The year is only checked for emptiness. The national code is checked separately
				// by Methods.IsMelliCodeValid.
				if(BYear.length()==0){
					Toast.makeText(getActivity(), "کد ملی صحیح نیست", Toast.LENGTH_LONG).show();
					return;
				}
				if(Methods.IsMelliCodeValid(NCode)==false){
					Toast.makeText(getActivity(), "کد ملی صحیح نیست", Toast.LENGTH_LONG).show();
					return;
				}
				
				// Both values are stored before any request. This lets onResume refill the fields
				// and repeat the query later, and lets GetNameFromServer read them back from
				// storage rather than from the fields.
				Methods.SetMelliCode(getActivity(), NCode);
				Methods.SetBirthYear(getActivity(), BYear);
				
				// The name is requested only while none is stored. This request and the insurance
				// request run side by side, and each callback updates its own views.
				if (Methods.GetName(getActivity()).length() == 0) {
					GetNameFromServer();
				}

				GetInsurancesFromServer(NCode, BYear);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Each return to the screen reads the stored values again. The entry panels show only when
		// both the code and the year are empty.
		String nCode=Methods.GetMelliCode(getActivity());
		String bYear=Methods.GetBirthYear(getActivity());
		String name=Methods.GetName(getActivity());
		
		if(nCode.length()==0 && bYear.length()==0)
		{
	
			panelNCode.setVisibility(View.VISIBLE);
			panelBYear.setVisibility(View.VISIBLE);
		}
		else
		{
			panelNCode.setVisibility(View.GONE);
			panelBYear.setVisibility(View.GONE);
	
			txtName.setText(name);
		}
		
		
		txtNCode.setText(nCode);
		txtBYear.setText(bYear);
		
		// An invalid stored code stops here, so the server is queried only for a valid code with a
		// non-empty year. For example, a valid code with no year hides the panels but sends
		// nothing.
		if(Methods.IsMelliCodeValid(nCode)==false){
			return;
		}
		
		if(nCode.length()>0 && bYear.length()>0 )
			GetInsurancesFromServer(nCode, bYear);
	}
	
	// Falls back to the cached insurance list; with nothing cached the screen stays empty
	private void GetInsurances(){
        // Read only after a failed server call; the cached JSON is the list the last successful
        // call wrote. The server is not asked again here, so a failure cannot repeat itself.
        String inss = Methods.GetInsurances(getActivity());
		// An empty cache leaves the list and the title as they were.
		if(inss.length()==0)
            return;
		else
        {
			List<ProfileResponseInfo> insList = (new Gson()).fromJson(inss, new TypeToken<List<ProfileResponseInfo>>() {
			}.getType());
            // A null parse result is skipped, so the previously bound list stays on screen.
            if(insList!=null)
            {

                items=insList;
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(R.string._bimenamehayeshoma);
                BindListView();
            }
        }
	}
	
	@SuppressLint("UseSparseArrays")
	private void GetInsurancesFromServer(String ncode,String byear){
		// The button is locked and a loading title is shown until the reply arrives. The callback
		// restores the label and enables the button again on both success and failure.
		btnOk.setText("...");
		btnOk.setEnabled(false);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(R.string._darhaledaryaftetelaat);
		ProxyWebMethods.GetProfile(getActivity(),ncode,byear,new ProxyWebMethods.OnServiceCallCompleted() {
			@Override
			public void onCompletedCallback(boolean state,Object data,Object result,int statusCode,String message) {
				// The user may have left the screen before the reply
				if (getActivity() == null) return;
				btnOk.setText(getActivity().getResources().getString(R.string._bazyabi));
				btnOk.setEnabled(true);
				if(state==true)
				{
					txtTitle.setVisibility(View.VISIBLE);
					txtTitle.setText(R.string._bimenamehayeshoma);
					// The result is cast to the list type without a check. The same object is
					// serialized by Gson into the cache that GetInsurances reads.
					items=(List<ProfileResponseInfo>)result;
					
					String jsonIns=new Gson().toJson(result);
					Methods.SetInsurances(getActivity(), jsonIns);
					BindListView();
				}
				else{
					txtTitle.setVisibility(View.GONE);
					Toast.makeText(getActivity(), R.string._ertebatbaserverbamoshkel, Toast.LENGTH_SHORT).show();
					// Each failure first shows the toast, then falls back to the cache, if any.
					GetInsurances();
				}
				
			}
		});
	}
	
	private void BindListView(){
		// A null list changes nothing. An empty list still gets an adapter, and the title switches
		// to _morediyaftnashod.
		if(items!=null){
			if(items.size()==0){
				txtTitle.setText(R.string._morediyaftnashod);
			}
			
			
			HashMap<Integer, ListViewAdapter.RowChildClickCallBack> map=new HashMap<Integer, ListViewAdapter.RowChildClickCallBack>();
			// Tapping the button inside a row opens InstallmentsDialog for the policyNumber at
			// that row's position in items.
			map.put(R.id.item_list_insurance_btn, new ListViewAdapter.RowChildClickCallBack() {
				@Override
				public void OnClick(int position, View view) {
					
					new InstallmentsDialog(getActivity(), items.get(position).policyNumber).show(); 
					
				}
				
			});
			ListViewAdapter adapter=new ListViewAdapter(getActivity(), items, R.layout.item_list_insurance,map);
			adapter.setTypeFace(yekanFont);
            
            adapter.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
     
				@Override
                public void OnRowBound(int position, View view) {
					TextView txt=(TextView)view.findViewById(R.id.item_list_insurance_expireDate);
                  // The colour is reset to dark grey on every bind. A row view bound again
                  // therefore turns red only when its own endDate is expired.
                  txt.setTextColor(Color.parseColor("#333333"));
                  if(Methods.IsExpired(items.get(position).endDate))
                      txt.setTextColor(Color.parseColor("#ff0000"));
                  
                  // Even positions 0, 2, 4 get light blue and odd positions get white.
                  if(position%2==0)
                      view.setBackgroundColor(Color.parseColor("#e3f1ff"));
                  else
                      view.setBackgroundColor(Color.parseColor("#ffffff"));
					
				}
			});
            
			
			this.lst.setAdapter(adapter);
			setListViewHeightBasedOnChildren(this.lst);
		}
	}
	
	/**
	 * Fixes the list's height to the sum of its row heights. Each row is built through the
	 * adapter, measured with an unspecified height, and its height added. For example, three rows
	 * of 120 px with a 2 px divider give 360 + 2 × 2 = 364.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
	    ListViewAdapter listAdapter = (ListViewAdapter)listView.getAdapter();
	    if (listAdapter == null) {
	        return;
	    }
	 
	    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	    int totalHeight = 0;
	    View view = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        // The previous row view is passed back as the convert view for the next position.
	        view = listAdapter.getView(i, view, listView);
	        if (i == 0)
	            view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
	 
	        view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	        totalHeight += view.getMeasuredHeight();
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    
	    // Only gaps between rows get dividers, so count-1; zero rows get no divider.
	    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	}
	
	private void GetNameFromServer()
	{
		// Asks the name for the stored national code and birth year, then stores and shows it
		ProxyWebMethods.GetName(getActivity(), Methods.GetMelliCode(getActivity()), Integer.parseInt(Methods.GetBirthYear(getActivity())), new ProxyWebMethods.OnServiceCallCompleted() {
			@Override
			public void onCompletedCallback(boolean state,Object data,Object result,int statusCode,String message) {
				if (getActivity() == null) return;
				// The reply needs both a success flag and non-null data, which is cast to
				// GeneralInfo. Its Desc is stored, so the button handler skips this request on
				// later taps.
				if(state==true && data!=null)
				{
					String name=((GeneralInfo)data).Desc;
					Methods.SetName(getActivity(), name);
					txtName.setText(name);
				}
			}
		});
	}
}
