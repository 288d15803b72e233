/*
 * Shows a car insurance rate form and sends it to a web service for a quote. The group, subgroup,
 * vehicle type and usage pickers form a cascade: each choice loads the next level's options from
 * the local ORM tables and clears every level below it. Covers, discounts and extra parts are
 * loaded once into lists that the row adapters display. CalculateRate reads the selection flags
 * and values back from those same objects. It builds an IICCarRateRequest, checks it with validate
 * and calls ProxyWebMethods.GetRate, then shows InsuranceRateDialog if the call succeeds.
 */
package com.alvetix.iranmobileinsurance;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrono.view.ComboHelper;
import com.ixrono.view.ListViewAdapter;
import com.alvetix.iranmobileinsurance.model.IICCarCover;
import com.alvetix.iranmobileinsurance.model.IICCarDiscount;
import com.alvetix.iranmobileinsurance.model.IICCarExtraPart;
import com.alvetix.iranmobileinsurance.model.IICCarGroup;
import com.alvetix.iranmobileinsurance.model.IICCarRateRequest;
import com.alvetix.iranmobileinsurance.model.IICCarRateResponse;
import com.alvetix.iranmobileinsurance.model.IICCarSubGroup;
import com.alvetix.iranmobileinsurance.model.IICCarUsage;
import com.alvetix.iranmobileinsurance.model.IICCarVehicleType;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.garralia.ormdroid.Entity;

import java.util.ArrayList;
import java.util.List;

public class InsuranceRateBadaneFragment extends Fragment {
	/**
	 * Inflated once in onCreateView; every findViewById in InitializeControls goes through it, so
	 * it must be set before that method runs.
	 */
	View rootView=null;
	Button btnExtraPart=null;

	/**
	 * Loaded once from assets and shared by the labels, the combo helpers, the list adapters and
	 * the extra-parts dialog.
	 */
	Typeface yekanFont=null;

	LinearLayout llGroup=null;
	TextView txtInsType=null;
	TextView txtGroup=null;

	LinearLayout llSubGroup=null;
	TextView txtSubGroup=null;

	LinearLayout llVehicleType=null;
	TextView txtVehicleType=null;
	
	LinearLayout llCarUsage=null;
	TextView txtCarUsage=null;
	
	LinearLayout llDiscount=null;
	TextView txtDiscount=null;
	
	
	EditText txtDiscountYearsBadane=null;
	EditText txtDiscountYearsSaales=null;
	EditText txtSaaleSakht=null;
	EditText txtVehicleValue=null;
	Button btnCalc=null;
	
	
	/**
	 * Each helper turns its LinearLayout into a tap target that opens a list dialog of the given
	 * entity class, and reports the picked item through setOnItemClicked.
	 */
	ComboHelper chGroups=null;
	ComboHelper chSubGroups=null;
	ComboHelper chVehicleTypes=null;
	ComboHelper chUsages=null;
	ComboHelper chCover=null;
	ComboHelper chDiscounts=null;
	
	/**
	 * The current picks of the cascade: null until chosen, and reset to null when a parent level
	 * changes. CalculateRate sends a null pick as an empty code, which validate then rejects.
	 */
	IICCarGroup selectedGroup=null;
	IICCarSubGroup selectedSubGroup=null;
	IICCarVehicleType selectedVehicleType=null;
	IICCarUsage selectedCarUsage=null;
	
	String bgColorOk="#b7ffc6";
	
	/**
	 * The three lists below are replaced by a fresh query each time their parent level changes.
	 */
	List<IICCarGroup> groups=new ArrayList<IICCarGroup>();
	List<IICCarSubGroup> subGroups=new ArrayList<IICCarSubGroup>();
	List<IICCarVehicleType> vehicleTypes=new ArrayList<IICCarVehicleType>();
	List<IICCarUsage> carUsages=new ArrayList<IICCarUsage>();
	/**
	 * These list instances are handed to the adapters in InitializeControls, so the flags the rows
	 * change land on the same objects CalculateRate later reads.
	 */
	List<IICCarCover> lstCovers=new ArrayList<IICCarCover>();
	List<IICCarDiscount> lstDiscounts=new ArrayList<IICCarDiscount>();
	List<IICCarExtraPart> lstExtraParts=new ArrayList<IICCarExtraPart>();
	 
	
	
	ListView lvCover=null;
	ListView lvDiscount=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned
		// view. InitializeControls must run before InitializeListeneres, which uses the combo
		// helpers it creates.
		this.rootView=inflater.inflate(R.layout.fragment_insurance_rate_badane, container,false);
		InitializeControls();
		InitializeListeneres();
		return rootView;
	}
	private void InitializeControls()
	{
		yekanFont = Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");

		llGroup=(LinearLayout)rootView.findViewById(R.id.fragment_insurance_rate_badane_llInsCarGroup);
		txtGroup=(TextView)rootView.findViewById(R.id.fragment_insurance_rate_badane_txtInsCarGroup);
		txtGroup.setTypeface(yekanFont);
		
		lvCover=(ListView)rootView.findViewById(R.id.fragment_insurance_rate_badane_lstCovers);
		lvDiscount=(ListView)rootView.findViewById(R.id.fragment_insurance_rate_badane_lstDiscounts);
		
		llSubGroup=(LinearLayout)rootView.findViewById(R.id.fragment_insurance_rate_badane_llInsCarSubGroup);
		txtSubGroup=(TextView)rootView.findViewById(R.id.fragment_insurance_rate_badane_txtInsCarSubGroup);
		txtSubGroup.setTypeface(yekanFont);

		txtDiscountYearsBadane=(EditText)rootView.findViewById(R.id.fragment_insurance_rate_badane_txtDiscountYearsBadane);
		txtDiscountYearsSaales=(EditText)rootView.findViewById(R.id.fragment_insurance_rate_badane_txtDiscountYearsSaales);

		txtVehicleValue=(EditText)rootView.findViewById(R.id.fragment_insurance_rate_badane_txtValue);
		txtSaaleSakht=(EditText)rootView.findViewById(R.id.fragment_insurance_rate_badane_txtSaleSaakht);

		llVehicleType=(LinearLayout)rootView.findViewById(R.id.fragment_insurance_rate_badane_llInsCarVehicleType);
		txtVehicleType=(TextView)rootView.findViewById(R.id.fragment_insurance_rate_badane_txtInsCarVehicleType);
		txtVehicleType.setTypeface(yekanFont);
		
		
		llCarUsage=(LinearLayout)rootView.findViewById(R.id.fragment_insurance_rate_badane_llInsCarUsage);
		txtCarUsage=(TextView)rootView.findViewById(R.id.fragment_insurance_rate_badane_txtInsCarUsage);
		txtCarUsage.setTypeface(yekanFont);

		btnCalc=(Button)rootView.findViewById(R.id.fragment_insurance_rate_badane_btnCalc);
		btnExtraPart=(Button)rootView.findViewById(R.id.fragment_insurance_rate_badane_btnExtraParts);
		
		chGroups=new ComboHelper(getActivity(),llGroup,R.layout.dialog_list_select,R.id.dialog_list_select_lst,R.layout.item_list_select,IICCarGroup.class);
		chGroups.setTypeFace(yekanFont);
		chSubGroups=new ComboHelper(getActivity(),llSubGroup,R.layout.dialog_list_select,R.id.dialog_list_select_lst,R.layout.item_list_select,IICCarSubGroup.class);
		chSubGroups.setTypeFace(yekanFont);
		chVehicleTypes=new ComboHelper(getActivity(),llVehicleType,R.layout.dialog_list_select,R.id.dialog_list_select_lst,R.layout.item_list_select,IICCarVehicleType.class);
		chVehicleTypes.setTypeFace(yekanFont);
		chUsages=new ComboHelper(getActivity(),llCarUsage,R.layout.dialog_list_select,R.id.dialog_list_select_lst,R.layout.item_list_select,IICCarUsage.class);
		chUsages.setTypeFace(yekanFont);
		
		// Covers and extra parts are loaded in full; discounts are loaded only where the getvalue
		// column equals -1.
		lstCovers=Entity.query(IICCarCover.class).executeMulti();
		lstDiscounts=Entity.query(IICCarDiscount.class).where("getvalue = -1").executeMulti();
		lstExtraParts=Entity.query(IICCarExtraPart.class).executeMulti();

		ListViewAdapter cvAdapter=new ListViewAdapter(getActivity(), lstCovers, R.layout.item_list_checkbox);
		cvAdapter.setTypeFace(yekanFont);
		// Alternates row colours by position: index 0 is light blue, 1 is white, 2 is light blue
		// again.
		cvAdapter.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
			@Override
			public void OnRowBound(int index, View rowView) {
				if(index%2==0)
				{
					rowView.setBackgroundColor(Color.parseColor("#e3f1ff"));
				}
				else
				{
					rowView.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
		});

		lvCover.setAdapter(cvAdapter);
		
		ListViewAdapter dsAdapter=new ListViewAdapter(getActivity(), lstDiscounts, R.layout.item_list_getvalue);
		dsAdapter.setTypeFace(yekanFont);
		dsAdapter.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
			@Override
			public void OnRowBound(int index, View rowView) {
				if(index%2==0)
				{
					rowView.setBackgroundColor(Color.parseColor("#e3f1ff"));
				}
				else
				{
					rowView.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				// The value field is shown only for discounts whose getvalue is 0. INVISIBLE
				// rather than GONE keeps its space, so every row keeps the same layout; the null
				// check covers a row layout without the field.
				EditText txtGetVal=(EditText)rowView.findViewById(R.id.item_list_getvalue_txt);
				IICCarDiscount disc=lstDiscounts.get(index);
				if(txtGetVal!=null)
				{
					if(disc.getvalue==0)
					{
						txtGetVal.setVisibility(View.VISIBLE);
					}
					else
					{
						txtGetVal.setVisibility(View.INVISIBLE);
					}
				}
				
				// The agreemental discount is always applied, so it can't be toggled
				if(disc.code.equals("AGREEMENTAL_DISCOUNT"))
				{
					
					// Disabling the checkbox only stops the user from changing it; CalculateRate
					// adds the code whatever isselected holds.
					CheckBox chkDiscount=(CheckBox)rowView.findViewById(R.id.item_list_getvalue_chk);
					if(chkDiscount!=null)
					{
						chkDiscount.setEnabled(false);
					}
				}
			}
		});
		
		lvDiscount.setAdapter(dsAdapter);
	}




	/**
	 * Routes each combo pick into its Notify method, and connects the calculate and extra-parts
	 * buttons.
	 */
	private void InitializeListeneres() {
		chGroups.setOnItemClicked(new ComboHelper.ComboItemClickedCallBack() {
			@Override
			public void OnClick(int position, Object obj) {
				NotifyGroupChanged(obj);
			}
		});
		chSubGroups.setOnItemClicked(new ComboHelper.ComboItemClickedCallBack() {
			@Override
			public void OnClick(int position, Object obj) {
				NotifySubGroupChanged(obj);
			}
		});
		chVehicleTypes.setOnItemClicked(new ComboHelper.ComboItemClickedCallBack() {
			@Override
			public void OnClick(int position, Object obj) {
				NotifyVehicleTypeChanged(obj);
			}
		});
		chUsages.setOnItemClicked(new ComboHelper.ComboItemClickedCallBack() {
			@Override
			public void OnClick(int position, Object obj) {
				NotifyUsageChanged(obj);
			}
		});

		btnCalc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalculateRate();

			}
		});

		btnExtraPart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 // A new dialog is built on every click, but it binds the shared lstExtraParts, so
			 // values entered earlier are shown again.
			 ExtraPartsDialog epd=new ExtraPartsDialog(getActivity());
			 epd.show();

			}
		});
	}


	/**
	 * A null pick is stored but changes nothing else on screen. Otherwise it loads the subgroups
	 * whose groupcode matches the group's code and clears the subgroup, vehicle type and usage
	 * selections and their labels.
	 */
	private void NotifyGroupChanged(Object obj)
	{
		
		selectedGroup=(IICCarGroup)obj;
		if(selectedGroup!=null)
		{
			txtGroup.setText(selectedGroup.name);
			txtGroup.setTextColor(Color.parseColor("#000000"));
			
			subGroups=Entity.query(IICCarSubGroup.class).
					where("groupcode like '"+selectedGroup.code+"'").
					executeMulti();
			
			
			selectedSubGroup=null;
			txtSubGroup.setText(R.string._zirgoruh);
			
			selectedVehicleType=null;
			txtVehicleType.setText(R.string._noevasile);
			
			selectedCarUsage=null;
			txtCarUsage.setText(R.string._moredestefade);
			
			// The subgroup combo gets its new items only after the downstream picks are cleared.
			chSubGroups.setItems(subGroups);
		}
	}
	private void NotifySubGroupChanged(Object obj)
	{
		selectedSubGroup=(IICCarSubGroup)obj;
		if(selectedSubGroup!=null)
		{
			txtSubGroup.setText(selectedSubGroup.name);
			txtSubGroup.setTextColor(Color.parseColor("#000000"));

			// Vehicle types are filtered by the subgroup's groupcode field, not by its own code.
			vehicleTypes=Entity.query(IICCarVehicleType.class).
					where("groupcode like '"+selectedSubGroup.groupcode+"'").
					executeMulti();

			chVehicleTypes.setItems(vehicleTypes);

			selectedVehicleType=null;
			txtVehicleType.setText(R.string._noevasile);
			
			selectedCarUsage=null;
			txtCarUsage.setText(R.string._moredestefade);
		}
	}
	private void NotifyVehicleTypeChanged(Object obj)
	{
		selectedVehicleType=(IICCarVehicleType)obj;
		if(selectedVehicleType!=null)
		{
			txtVehicleType.setText(selectedVehicleType.name);
			txtVehicleType.setTextColor(Color.parseColor("#000000"));

			// Usages are filtered by the chosen vehicle type's code, and any previous usage pick
			// is dropped.
			carUsages=Entity.query(IICCarUsage.class).
					where("vehicletypecode like '"+selectedVehicleType.code+"'").
					executeMulti();
			
			chUsages.setItems(carUsages);
			
			selectedCarUsage=null;
			txtCarUsage.setText(R.string._moredestefade);
		}
	}
	/**
	 * Last level of the cascade, so nothing below it needs resetting.
	 */
	private void NotifyUsageChanged(Object obj)
	{
		selectedCarUsage=(IICCarUsage)obj;
		if(selectedCarUsage!=null)
		{
			txtCarUsage.setText(selectedCarUsage.name);
			txtCarUsage.setTextColor(Color.parseColor("#000000"));
		}
	}


	/**
	 * Runs in three stages: it builds the request from the form and the shared lists, returns
	 * after a toast if validate reports a message, and otherwise starts the asynchronous GetRate
	 * call.
	 */
	private void CalculateRate()
	{
		// Build the rate request from the form
		IICCarRateRequest request=new IICCarRateRequest();
		// A missing pick becomes an empty string, so validate's length checks see it.
		request.groupCode=selectedGroup==null?"":selectedGroup.code;
		request.hullDiscountYears=txtDiscountYearsBadane.getText().toString();
		request.trdDiscountYears=txtDiscountYearsSaales.getText().toString();
		request.subGroupCode=selectedSubGroup==null?"":selectedSubGroup.code;
		request.usageTypeCode=selectedCarUsage==null?"":selectedCarUsage.code;
		request.vehicleTypeCode=selectedVehicleType==null?"":selectedVehicleType.code;
		request.vehicleCost=txtVehicleValue.getText().toString();
		
		// Only Chosen Covers parameter=1...
		List<String> cvrs=new ArrayList<String>();
		// Only covers whose isselected is 1 are sent, as their codes.
		for (IICCarCover cov:lstCovers)
		{
			if(cov.isselected==1)
			{
				cvrs.add(cov.code);
			}
		}
		request.covers=cvrs;
		
		
		// Only Chosen Discounts parameter=1...
		List<String> dscnts=new ArrayList<String>();
		for (IICCarDiscount dis:lstDiscounts)
		{
			if(dis.isselected==1)
			{
				dscnts.add(dis.code);
			}
		}
		// The agreemental discount is always sent...just add it ...
		if(!dscnts.contains("AGREEMENTAL_DISCOUNT"))
		{
			dscnts.add("AGREEMENTAL_DISCOUNT");
		}
		
		// if years more than zero then add non damage code to discounts
		int nd=Integer.valueOf("0"+request.hullDiscountYears);
		if(nd>0)
		{
			dscnts.add("NONE_DAMAGE_DISCOUNT");
		}
		// if years more than zero then add third party non damage code to discounts
		nd=Integer.valueOf("0"+request.trdDiscountYears);
		if(nd>0)
		{
			dscnts.add("TRD_NONE_DAMAGE_DISCOUNT");
		}
		request.discounts=dscnts;
		
		
		// Taken as typed; validate accepts it only if it has exactly four characters.
		request.productionDate=txtSaaleSakht.getText().toString();
		
		// extra parts..
		// Only extra parts with a value, as "code;value"...
		List<String> exprts=new ArrayList<String>();
		for (IICCarExtraPart exp:lstExtraParts)
		{
			if(exp.getvalue>0)
			{
				// A part with code c and getvalue 2 is sent as "c;2"; parts with 0 or less are
				// left out.
				exprts.add(exp.code+";"+exp.getvalue);
			}
		}
		
		request.extraParts=exprts;
		
		String errMsg=validate(request);
		if(errMsg.length()>0)
		{
			Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		// The label is kept in a final local so the callback can restore it. The button stays
		// disabled so a second request can't start while one is still pending.
		final String btnStr=btnCalc.getText().toString();
		btnCalc.setText("...");
		btnCalc.setEnabled(false);
		ProxyWebMethods.GetRate(getActivity(), request, new ProxyWebMethods.OnServiceCallCompleted() {
			@Override
			public void onCompletedCallback(boolean success,Object result,Object sender,int statusCode,String statusDescription)
			{
				// Restored first, whatever the outcome, so the button is usable again after a
				// failure.
				btnCalc.setText(btnStr);
				btnCalc.setEnabled(true);

				if(success) {
					IICCarRateResponse resp=(IICCarRateResponse)result;
					// Only resultCode "1" opens the result dialog. Any other code shows the
					// service's message, and a null response or message the connection error.
					if(resp != null && resp.resultCode.equals("1")) {
						InsuranceRateDialog dlg = new InsuranceRateDialog(getActivity(), resp);
						dlg.show();
					}
					else
						Toast.makeText(getActivity(), resp != null && resp.resultMessage != null ? resp.resultMessage : getString(R.string._errConnection), Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(getActivity(), R.string._errConnection,Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Each failing check overwrites msg, so only the last failure in this order is shown. For
	 * example, with no group and a three-character year, the user sees the year message. An empty
	 * result means the request passed.
	 */
	private String validate(IICCarRateRequest request)
	{
		String msg="";
		if(request.groupCode.length()==0)
		{
			msg="گروه وسیله نقلیه را انتخاب کنید";
		}
		if(request.hullDiscountYears.length()==0)
		{
			msg="تعداد سالهای تخفیف بدنه را وارد کنید";
		}
		if(request.trdDiscountYears.length()==0)
		{
			msg="تعداد سالهای تخفیف ثالث را وارد کنید";
		}
		if(request.subGroupCode.length()==0)
		{
			msg="زیر گروه خودرو را انتخاب کنید";
		}
		if(request.usageTypeCode.length()==0)
		{
			msg="نوع استفاده ی خودرو را انتخاب کنید";
		}
		if(request.vehicleTypeCode.length()==0)
		{
			msg="نوع خودرو را انتخاب کنید";
		}
		if(request.vehicleCost.length()==0)
		{
			msg="ارزش ریالی خودرو را وارد کنید";
		}
		if(request.productionDate.length()!=4)
		{
			msg="سال ساخت خودرو را مطابق مثال وارد کنید";
		}
		
		
		return msg;
	}


	/**
	 * An inner, non-static class, so it uses the fragment's activity, font and lstExtraParts
	 * directly. Values edited in its rows stay on those shared objects for the next CalculateRate.
	 */
	private class ExtraPartsDialog extends Dialog {

		public ExtraPartsDialog(Context cnx) {
			super(cnx);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_list_getvalue);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ListView lstEP=(ListView)findViewById(R.id.dialog_list_getvalue_lst);
			Button btnExit=(Button)findViewById(R.id.dialog_list_getvalue_btnOk);



			ListViewAdapter adapter=new ListViewAdapter(getActivity(), lstExtraParts, R.layout.item_list_getvalue);
			adapter.setTypeFace(yekanFont);
			adapter.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
				@Override
				public void OnRowBound(int index, View rowView) {
					if(index%2==0)
					{
						rowView.setBackgroundColor(Color.parseColor("#e3f1ff"));
					}
					else
					{
						rowView.setBackgroundColor(Color.parseColor("#ffffff"));
					}

				}
			});

			lstEP.setAdapter(adapter);
			btnExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing the dialog keeps the entered values; the loop only logs the names of
					// parts that have a value above 0.
					ExtraPartsDialog.this.dismiss();
					for(IICCarExtraPart ep:lstExtraParts)
					{
						if(ep.getvalue>0)
						{Log.e("EXTRA PARTS","" + ep.name);

						}

					}
				}
			});


		}
	}
}
