/*
 * Shows the stored person's insurance policies in a list and lets the user drill down, through two
 * dialogs, to the covered persons of a policy and then to one person's damage records.
 * GetInsurances reads a cached JSON policy list from Methods and, when none is cached, calls
 * GetInsurancesFromServer. That request caches the server result as JSON for the next read.
 * BindListView binds the fragment's items; tapping a row opens personsDialog, whose row tap calls
 * ShowDamages to open damagesDialog. Each dialog loads its own data through ProxyWebMethods
 * callbacks, and every callback returns early once getActivity() is null.
 */
package com.alvetix.iranmobileinsurance;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrono.view.ComboHelper;
import com.ixrono.view.ListViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvetix.iranmobileinsurance.model.InsuredDamageFileInfo;
import com.alvetix.iranmobileinsurance.model.ProfileResponseInfo;
import com.alvetix.iranmobileinsurance.model.SmartHealthInsuredPersonInformation;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.Methods;

import ir.garlavia.persindatepicker.util.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DarmanFragment extends Fragment {


    View rootView = null;
    Button btnOk = null;
    EditText txtNCode = null;
    EditText txtBYear = null;
    ListView lst = null;
    Typeface yekanFont = null;
    TextView txtTitle = null;
    TextView txtName = null;
    /**
     * Policies currently shown, read by position in the row bind and click callbacks.
     * GetInsurances replaces it with the cached list filtered by policy type. The server callback
     * replaces it with the returned list as is, without that filter.
     */
    List<ProfileResponseInfo> items = new ArrayList<>();
    LinearLayout panelNCode = null;
    LinearLayout panelBYear = null;
    LinearLayout llContracts = null;
    ComboHelper chContracts = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment framework attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_darman, container, false);
        // Controls must be looked up first, because InitializeListeneres attaches its listener to
        // btnOk found here.
        InitializeControls();
        InitializeListeneres();
        return rootView;
    }

    private void InitializeControls()
    {
        // The typeface is loaded from assets on each view creation, applied to these controls, and
        // later handed to the policy list adapter in BindListView.
        yekanFont = Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");
        txtNCode = (EditText) rootView.findViewById(R.id.fragment_darman_txtNCode);
        txtBYear = (EditText) rootView.findViewById(R.id.fragment_darman_txtBYear);
        txtTitle = (TextView) rootView.findViewById(R.id.fragment_darman_txtTitle);
        txtName = (TextView) rootView.findViewById(R.id.fragment_darman_txtName);
        btnOk = (Button) rootView.findViewById(R.id.fragment_darman_btnOk);
        lst = (ListView) rootView.findViewById(R.id.fragment_darman_lstIns);

        // The title stays hidden until a cached list is shown or a server request starts.
        txtTitle.setVisibility(View.GONE);
        txtTitle.setTypeface(yekanFont);
        txtNCode.setTypeface(yekanFont);
        txtBYear.setTypeface(yekanFont);
        txtName.setTypeface(yekanFont);
        btnOk.setTypeface(yekanFont);

        panelNCode = (LinearLayout)rootView.findViewById(R.id.fragment_darman_panelNCode);
        panelBYear = (LinearLayout)rootView.findViewById(R.id.fragment_darman_panelBYear);
        llContracts = (LinearLayout) rootView.findViewById(R.id.fragment_darman_llContracts);
    }
    @SuppressLint("UseSparseArrays")
    private void InitializeListeneres()
    {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String nCode = txtNCode.getText().toString();
                String bYear = txtBYear.getText().toString();

                // Both the empty-year case and the invalid-code case show the same message.
                if (bYear.length() != 0)
                {
                    // Valid input is saved through Methods before the request, so onResume and
                    // GetInsurances can later read the same values back; invalid input leaves the
                    // stored values unchanged.
                    if (Methods.IsMelliCodeValid(nCode))
                    {
                        Methods.SetMelliCode(getActivity(), nCode);
                        Methods.SetBirthYear(getActivity(), bYear);
                        GetInsurancesFromServer(nCode, bYear);

                    } else {
                        Toast.makeText(getActivity(), "کد ملی صحیح نیست", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "کد ملی صحیح نیست", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        String nCode = Methods.GetMelliCode(getActivity());
        String bYear = Methods.GetBirthYear(getActivity());
        String Name = Methods.GetName(getActivity());

        // The entry panels are shown only when both stored values are empty. If either value is
        // stored, both panels are hidden and the stored name is shown instead.
        if (nCode.length() == 0 && bYear.length() == 0)
        {
            panelNCode.setVisibility(View.VISIBLE);
            panelBYear.setVisibility(View.VISIBLE);
        }else{
            panelNCode.setVisibility(View.GONE);
            panelBYear.setVisibility(View.GONE);
            txtName.setText(Name);
        }

        // The fields are refilled with the stored values, so pressing the button again resends the
        // saved code and year.
        txtNCode.setText(nCode);
        txtBYear.setText(bYear);

        // Nothing is loaded unless the stored code passes validation, so with nothing stored the
        // screen shows only the entry panels.
        if (!Methods.IsMelliCodeValid(nCode))
            return;

        GetInsurances();
    }
    private void GetInsurances() {

        // The cached JSON is written by GetInsurancesFromServer; an empty string means nothing has
        // been cached, and the server is asked instead.
        String policies = Methods.GetInsurances(getActivity());

        if(policies.length()==0) {
            GetInsurancesFromServer(Methods.GetMelliCode(getActivity()), Methods.GetBirthYear(getActivity()));
        }
        else {
            Gson gson = new Gson();
            // The TypeToken supplies the generic list type that Gson needs. If parsing yields
            // null, items and the list are left as they were.
            List<ProfileResponseInfo> res = gson.fromJson(policies, new TypeToken<List<ProfileResponseInfo>>() {}.getType());
            if(res!=null){
                items = new ArrayList<>();
                for (ProfileResponseInfo info : res) {
                    // Only policies of type "33" are kept for this screen; a null policyType is not.
                    if("33".equals(info.policyType))
                        items.add(info);
                }
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(R.string._bimenamehayedarmanshoma);
                BindListView();
            }
        }
    }
    @SuppressLint("UseSparseArrays")
    private void GetInsurancesFromServer(String NationalCode, String BirthYear)
    {
        // The button is disabled while the request runs and re-enabled in the callback on both
        // success and failure, so a second tap cannot start a parallel request.
        btnOk.setText("...");
        btnOk.setEnabled(false);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(R.string._darhaledaryaftetelaat);

        ProxyWebMethods.OnServiceCallCompleted getInsuranceCallBack = new ProxyWebMethods.OnServiceCallCompleted() {
            @Override
            public void onCompletedCallback(boolean success, Object data, Object result, int resultCode, String Errors) {

                // The fragment may have been detached before the response arrived
                if (getActivity() == null) return;
                btnOk.setText(getActivity().getResources().getString(R.string._bazyabi));
                btnOk.setEnabled(true);
                if(success)
                {
                    txtTitle.setVisibility(View.VISIBLE);
                    txtTitle.setText(R.string._bimenamehayeshoma);
                    // The result is cast without a check; it must be a List of ProfileResponseInfo
                    // for the row callbacks to work. It is then serialized back to JSON, so the
                    // next GetInsurances reads it from the cache instead of calling the server.
                    items = (List<ProfileResponseInfo>) result;

                    Gson gson = new Gson();
                    String policies = gson.toJson(result);
                    Methods.SetInsurances(getActivity(), policies);
                    BindListView();
                }else{
                    // On failure, items and the bound list keep their previous contents.
                    txtTitle.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string._ertebatbaserverbamoshkel, Toast.LENGTH_SHORT).show();
                }
            }
        };
        ProxyWebMethods.GetDarmanProfile(getActivity(),
                                            NationalCode,
                                            BirthYear,
                                            getInsuranceCallBack);
    }
    /**
     * Called from a personsDialog row tap. It sets the fragment's title, then opens a dialog that
     * fetches the records itself.
     */
    public void ShowDamages(String InsuranceNo, String NationalCode)
    {
        txtTitle.setText("دریافت اطلاعات خسارت");
        txtTitle.setVisibility(View.VISIBLE);
        damagesDialog dlg = new damagesDialog(getActivity(),InsuranceNo, NationalCode);
        dlg.show();
    }

    /**
     * Dialog that fetches the damage records for one contract and national code, converts their
     * dates, and lists them. In each constructor, requestWindowFeature must come before
     * setContentView, because Android rejects window features requested after content is set.
     */
    public class damagesDialog extends Dialog {
        ListView lst = null;
        Context context = null;
        List<InsuredDamageFileInfo> items = null;
        String contract = "";
        String nationalCode = "";
        ProgressBar pb = null;

        public damagesDialog(Context context, String contract, String nationalCode) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_list_select);
            this.contract = contract;
            this.nationalCode = nationalCode;
            this.context = context;
            InitializeControls();
        }

        /**
         * Converts each supplied item's expenseDate into a Persian short date in expDate before
         * InitializeControls runs.
         */
        public damagesDialog(Context context, List<InsuredDamageFileInfo> items) {
            super(context);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_list_select);
            this.items = items;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            for (InsuredDamageFileInfo item : this.items) {
                item.expDate = new PersianCalendar(item.expenseDate).getPersianShortDate();
            }
            this.context = context;
            InitializeControls();
        }

        private void InitializeControls()
        {
            // The views can only be found after setContentView has run in the constructor. pb is
            // null-checked at every use.
            lst = (ListView) findViewById(R.id.dialog_list_select_lst);
            pb = (ProgressBar)findViewById(R.id.progressBar);
            if (pb!=null)
                pb.setVisibility(View.VISIBLE);

            // getActivity() here belongs to the enclosing fragment, so a detached fragment makes
            // the callback exit early.
            ProxyWebMethods.GetPersonDamages(getActivity(), contract, nationalCode,
                    new ProxyWebMethods.OnServiceCallCompleted() {
                        @Override
                        public void onCompletedCallback(boolean success, Object data, Object result, int resultCode, String Errors) {
                            if (getActivity() == null) return;
                            if (pb!=null)
                                pb.setVisibility(View.GONE);

                            if(success) {
                                // This local list shadows the field. Copying it to the field is
                                // what lets BindTheList see the result.
                                List<InsuredDamageFileInfo> items= (List<InsuredDamageFileInfo>) result;
                                if(items!=null) {

                                    damagesDialog.this.items = items;

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

                                    // Fills expDate on every record from its expenseDate through
                                    // PersianCalendar.
                                    for (InsuredDamageFileInfo item: damagesDialog.this.items) {
                                        item.expDate = new PersianCalendar(item.expenseDate).getPersianShortDate();
                                    }

                                    // An empty result shows a toast and closes the dialog. A null
                                    // result on success leaves the dialog open with no rows.
                                    if(damagesDialog.this.items.size()>0) {
                                        BindTheList();
                                    }else {
                                        Toast.makeText(getActivity(), "خسارتی ثبت نشده است", Toast.LENGTH_LONG).show();
                                        damagesDialog.this.dismiss();
                                    }
                                }
                            }else {
                                Toast.makeText(getActivity(), "خطا" + Errors, Toast.LENGTH_LONG).show();
                                damagesDialog.this.dismiss();
                            }

                            // This is the fragment's txtTitle, not a dialog field. It is set in
                            // every branch, even after the dialog has been dismissed.
                            txtTitle.setText("لیست خسارت های فرد");
                        }
                    });
        }

        public void BindTheList()
        {
            // Uses the context stored by the constructor and the items set by the server callback.
            ListViewAdapter adp = new ListViewAdapter(context, items, R.layout.item_damage_detail);
            adp.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
                @Override
                public void OnRowBound(int position, View row) {
                    // Rows alternate by position: 0, 2, 4 and so on get #e3f1ff, and odd positions
                    // get #ffffff.
                    if (position % 2 == 0)
                        row.setBackgroundColor(Color.parseColor("#e3f1ff"));
                    else
                        row.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            });
            lst.setAdapter(adp);
        }
    }
    private void BindListView()
    {
        // A null items leaves the list with whatever adapter it already had.
        if(items!=null)
        {
            // An empty list still gets a new adapter, so earlier rows are cleared while the title
            // reports that nothing was found.
            if (items.size() == 0)
                txtTitle.setText(R.string._morediyaftnashod);

            // Maps a child view id inside each row to a click callback for the adapter.
            HashMap<Integer, ListViewAdapter.RowChildClickCallBack> childs = new HashMap<>();
            childs.put(R.id.item_list_insurance_btn, new ListViewAdapter.RowChildClickCallBack() {
                @Override
                public void OnClick(int position, View row) {
                }
            });

            ListViewAdapter adp = new ListViewAdapter(getActivity(), items, R.layout.item_list_darman, childs);
            adp.setTypeFace(yekanFont);
            adp.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
                @Override
                public void OnRowBound(final int position, final View row) {

                    TextView txtEndDate = (TextView)row.findViewById(R.id.item_list_insurance_expireDate);
                    // The color is reset before the expiry check, so each row's color depends only
                    // on its own endDate.
                    txtEndDate.setTextColor(Color.parseColor("#333333"));

                    if (Methods.IsExpired(items.get(position).endDate))
                        txtEndDate.setTextColor(Color.parseColor("#ff0000"));

                    if (position % 2 == 0)
                        row.setBackgroundColor(Color.parseColor("#e3f1ff"));
                    else
                        row.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            });
            lst.setAdapter(adp);

            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is read at tap time, so the tap uses whatever list items holds when
                    // it happens.
                    ShowCoveredPersonsInContract(items.get(position).policyNumber,
                                                items.get(position).startDate,
                                                items.get(position).endDate);
                }
            });

            // Must run after setAdapter, because it measures the rows through the list's adapter.
            setListViewHeightBasedOnChildren(lst);
        }
    }

    /**
     * The national code comes from the stored value, not from the text field.
     */
    private void ShowCoveredPersonsInContract(String contractNo, String startContract, String endContract)
    {
        txtTitle.setText("دریافت اطلاعات افراد تحت پوشش");
        txtTitle.setVisibility(View.VISIBLE);
        // The stored code is passed along with the policy number, but each person row later
        // supplies its own code to ShowDamages.
        String nCode = Methods.GetMelliCode(getActivity());
        personsDialog dlg = new personsDialog(getActivity(),contractNo, nCode, startContract, endContract);
        dlg.show();
    }

    /**
     * Dialog that fetches and lists the persons covered by one contract. Each row shows the
     * contract's start and end dates, and tapping a person opens their damages.
     */
    public class personsDialog extends Dialog {
        ListView lst = null;
        TextView txtTitle = null;
        List<SmartHealthInsuredPersonInformation> items = null;
        Context context = null;
        String startContract = "";
        String endContract = "";
        String contract = "";
        String nationalCode = "";
        ProgressBar pb = null;

        /**
         * InitializeDialog must run before InitializeListeners, because the listener is attached
         * to the lst that InitializeDialog finds.
         */
        public personsDialog(Context context, String contract, String nationalCode, String startDate, String endDate) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_list_select);
            this.context = context;
            this.contract = contract;
            this.nationalCode = nationalCode;
            this.startContract = startDate;
            this.endContract = endDate;
            InitializeDialog();
            InitializeListeners();
        }

        public personsDialog(Context context, List<SmartHealthInsuredPersonInformation> items, String startDate, String endDate) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_list_select);
            this.context = context;
            this.items = items;
            this.startContract = startDate;
            this.endContract = endDate;
            InitializeDialog();
            InitializeListeners();
        }

        public void InitializeDialog()
        {
            lst = (ListView) findViewById(R.id.dialog_list_select_lst);
            txtTitle = (TextView) findViewById(R.id.dialog_list_select_lst_title);
            pb = (ProgressBar)findViewById(R.id.progressBar);

            // The hint text is set while the title stays hidden during loading; the callback shows
            // it when the request finishes.
            if (txtTitle!=null) {
                txtTitle.setText("برای مشاهده ی فهرست خسارت های دریافتی هر فرد، روی تصویر وی کلیک کنید");
                txtTitle.setVisibility(View.GONE);
            }
            if (pb!=null)
                pb.setVisibility(View.VISIBLE);

            // Here getActivity() and ShowDamages resolve to the enclosing fragment, while txtTitle
            // and lst resolve to this dialog's own fields.
            ProxyWebMethods.GetInsuredPersonsByContract(getActivity(), contract, nationalCode,
                    new ProxyWebMethods.OnServiceCallCompleted() {
                        @Override
                        public void onCompletedCallback(boolean success, Object data, Object result, int resultCode, String Errors) {
                            if (getActivity() == null) return;
                            if (pb!=null)
                                pb.setVisibility(View.GONE);
                            if(success){
                                List<SmartHealthInsuredPersonInformation> items = (List<SmartHealthInsuredPersonInformation>)result;
                                // A null result on success leaves the dialog open with an empty
                                // list.
                                if(items!=null){
                                    personsDialog.this.items = items;
                                    BindTheList();
                                }
                            }else{
                                Toast.makeText(getActivity(), Errors, Toast.LENGTH_LONG).show();
                                personsDialog.this.dismiss();
                            }
                            // Runs on both success and failure. On failure the dialog has already
                            // been dismissed.
                            txtTitle.setText("برای مشاهده ی فهرست خسارت های دریافتی هر فرد، روی تصویر وی کلیک کنید");
                            txtTitle.setVisibility(View.VISIBLE);
                        }
                    });
        }

        public void BindTheList()
        {
            ListViewAdapter adp = new ListViewAdapter(context, items, R.layout.item_darman_persons);
            adp.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
                @Override
                public void OnRowBound(int position, View row) {
                    ImageView img = (ImageView)row.findViewById(R.id.item_darman_persons_img);

                    // A null or empty image string falls back to the profile drawable. Otherwise
                    // the string is Base64-decoded to bytes and turned into a bitmap.
                    // decodeByteArray returns null for bytes it cannot decode, which leaves the
                    // image view empty.
                    if (items.get(position).insuredImage!=null){
                        if(items.get(position).insuredImage.length()>0)
                        {
                            byte [] byteArray = Base64.decode(items.get(position).insuredImage, Base64.DEFAULT);
                            Bitmap bmimage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                            img.setImageBitmap(bmimage);
                        }else{
                            img.setImageResource(R.drawable.profile);
                        }
                    }else {
                        img.setImageResource(R.drawable.profile);
                    }

                    TextView txtStartDate = (TextView)row.findViewById(R.id.item_darman_persons_startDate);
                    TextView txtEndDate = (TextView)row.findViewById(R.id.item_darman_persons_endDate);
                    // Every row shows the same contract period, taken from the constructor
                    // arguments, not from the person record.
                    txtStartDate.setText(startContract);
                    txtEndDate.setText(endContract);

                    if (position % 2 == 0)
                        row.setBackgroundColor(Color.parseColor("#e3f1ff"));
                    else
                        row.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            });
            lst.setAdapter(adp);
        }

        public void InitializeListeners()
        {
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the damages dialog first and then dismisses this one, so only the
                    // damages dialog stays on screen.
                    ShowDamages(items.get(position).contractNumber, items.get(position).nationalCode);
                    personsDialog.this.dismiss();
                }
            });
        }
    }
    /**
     * Sets the list's height to the sum of all measured row heights plus the dividers between
     * rows. The cast requires the list's adapter to be a ListViewAdapter.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {

        ListViewAdapter listAdapter = (ListViewAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The row width uses the list's current width in UNSPECIFIED mode, so the width is only a
        // hint.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each call passes the previous row view back as the reusable view, so the adapter may
            // measure every row through one view.
            view = listAdapter.getView(i, view, listView);

            // Layout params are set only on the first row so that measuring has params to work
            // with.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            // A height spec of UNSPECIFIED lets each row report its full natural height, which is
            // added to the total.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there are count - 1 of them. For example, 4 rows of
        // 120px with 2px dividers give 480 + 3*2 = 486. An empty adapter gets no divider.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        // requestLayout makes the new height take effect on the next layout pass.
        listView.requestLayout();
    }


}
