/*
 * Collects vehicle, claim-history and policy inputs on one screen, checks the required ones, and
 * sends them as a premium-rate request through ProxyWebMethods.GetSaalesRate. The returned rate is
 * shown in InsuranceRateSaalesDialog. onCreate binds the views and combos in InitializeControls
 * and then wires the listeners in InitializeListeneres; this order matters because the listeners,
 * and the closing NotifySubGroupChanged call, use fields bound in the first step. Combo picks are
 * held in the selected* fields, which validateRequest reads before Calculate turns the text fields
 * and dates into the request. Picking a sub group reloads the use-type list from the local store
 * and clears any earlier use-type pick.
 */
package com.alvetix.iranmobileinsurance;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrono.view.ComboHelper;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasDriverWarranty;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasDurationType;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasRelatedWarranty;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasSubGroup;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasUseType;
import com.alvetix.iranmobileinsurance.model.IICSaalesRatePremiumRequest;
import com.alvetix.iranmobileinsurance.model.IICSaalesRatePremiumResponse;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.garralia.ormdroid.Entity;

import ir.garlavia.persindatepicker.PersianDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All form state lives in instance fields and nothing is read from the Bundle, so on every
 * onCreate the combo picks start empty, except the duration type, which InitializeControls
 * presets.
 */
public class InsuranceRateSaalesActivity extends Activity {

    Typeface yekanFont = null;
    TextView txtInsType = null;
    //Car Base Inputs:
    LinearLayout llSubGroup = null;
    TextView txtSubGroup = null;

    LinearLayout llUseType = null;
    TextView txtUseType = null;

    LinearLayout llCarUsage = null;
    TextView txtCarUsage = null;

    TextView txtChk0Km = null;
    CheckBox chk0Km = null;
    EditText txtModel = null;
    CheckBox chkMozayedei = null;
    PersianDatePicker releaseDate = null;
    CheckBox chkYadakDarad = null;
    CheckBox chkTransit = null;
    PersianDatePicker custodyFrom = null;
    PersianDatePicker custodyTo = null;
    CheckBox chkSaaleGhablDarad = null;
    PersianDatePicker prePolicyExpirationDate = null;
    EditText txtAdameKhesartSaales = null;
    EditText txtAdameKhesartRanandeSaales = null;

    EditText txtBodyDamageCount = null;
    EditText txtFinancialDamageCount = null;
    EditText txtDriverDamageCount = null;

    LinearLayout llRelatedWarranty = null;
    TextView txtRelatedWarranty = null;

    LinearLayout llDriverWaranty = null;
    TextView txtDriverWaranty = null;

    LinearLayout llDurationType = null;
    TextView txtDurationType = null;

    LinearLayout llOtherParams = null;
    TextView txtOtherParams = null;
    ImageView imgOtherParams = null;
    EditText txtModateBimeName = null;

    PersianDatePicker tarikheShoroo = null;

    TextView lblHelp = null;
    Button btnCalc = null;

    ComboHelper chSubGroups = null;
    ComboHelper chUseTypes = null;
    ComboHelper chRelatedWarranty = null;
    ComboHelper chDriverWaranty = null;
    ComboHelper chDurationType = null;

    /**
     * Use types for the currently selected sub group. The list is replaced on each sub-group pick
     * and handed to chUseTypes as its items.
     */
    List<IICSaalesBasUseType> useTypes = null;

    /**
     * Current combo picks, where null means nothing has been chosen yet. validateRequest refuses
     * to build a request while any of these is null, and Calculate reads their ids without further
     * null checks.
     */
    IICSaalesBasSubGroup selectedSubGroup = null;
    IICSaalesBasUseType selectedUseType = null;
    IICSaalesBasRelatedWarranty selectedRWarranty = null;
    IICSaalesBasDriverWarranty selectedDWarranty = null;
    IICSaalesBasDurationType selectedDurationType = null;

    /**
     * llPrePolicy is visible only while chkSaaleGhablDarad is checked; see the listener in
     * InitializeListeneres.
     */
    LinearLayout llAdameKhesarat = null;
    LinearLayout llPrePolicy = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_insurance_rate_saales);

        // Binding comes first because InitializeListeneres attaches listeners to these fields and
        // ends by calling NotifySubGroupChanged, which uses chUseTypes.
        InitializeControls();
        InitializeListeneres();

        // The soft keyboard stays hidden when the screen opens, even though several EditTexts
        // could otherwise take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Finds every view by id and builds the five combo helpers. It then presets the duration type
     * from the local store, so that one combo already has a value before the user touches it.
     */
    private void InitializeControls() {
        // Loaded once from the app assets and applied to the combo labels, the help label, the
        // other-params label, the button and each ComboHelper.
        yekanFont = Typeface.createFromAsset(getAssets(), "byekan.ttf");
        //Car Details:
        llSubGroup = (LinearLayout) this.findViewById(R.id.activity_insurance_rate_saales_CarSubGroup);
        txtSubGroup = (TextView) this.findViewById(R.id.activity_insurance_rate_saales_txtCarSubGroup);
        txtSubGroup.setTypeface(yekanFont);

        llUseType = (LinearLayout) this.findViewById(R.id.activity_insurance_rate_saales_CarUseType);
        txtUseType = (TextView) this.findViewById(R.id.activity_insurance_rate_saales_txtCarUseType);
        txtUseType.setTypeface(yekanFont);


        chk0Km = (CheckBox)this.findViewById(R.id.activity_insurance_rate_saales_chk0Km);
        txtChk0Km = (TextView)this.findViewById(R.id.activity_insurance_rate_saales_txtChk0Km);

        txtModel = (EditText) this.findViewById(R.id.activity_insurance_rate_saales_txtModel);
        chkMozayedei = (CheckBox) this.findViewById(R.id.activity_insurance_rate_saales_chkMozayedei);
        releaseDate = (PersianDatePicker) this.findViewById(R.id.activity_insurance_rate_saales_releaseDate);
        chkYadakDarad = (CheckBox) this.findViewById(R.id.activity_insurance_rate_saales_chkYadakDarad);
        chkTransit = (CheckBox) this.findViewById(R.id.activity_insurance_rate_saales_chkTransit);
        custodyFrom = (PersianDatePicker) this.findViewById(R.id.activity_insurance_rate_saales_custodyFrom);
        custodyTo = (PersianDatePicker) this.findViewById(R.id.activity_insurance_rate_saales_custodyTo);

        chkSaaleGhablDarad = (CheckBox) this.findViewById(R.id.activity_insurance_rate_saales_chkSaaleGhablDarad);
        llPrePolicy = (LinearLayout) this.findViewById(R.id.activity_insurance_rate_saales_llPrePolicy);

        prePolicyExpirationDate = (PersianDatePicker) this.findViewById(R.id.activity_insurance_rate_saales_txtPrePolicyExpirationDate);

        txtAdameKhesartSaales = (EditText) this.findViewById(R.id.activity_insurance_rate_saales_txtAdameKhesartSaales);
        txtAdameKhesartRanandeSaales = (EditText) this.findViewById(R.id.activity_insurance_rate_saales_txtAdameKhesartRanandeSaales);
        txtBodyDamageCount = (EditText) this.findViewById(R.id.activity_insurance_rate_saales_txtBodyDamageCount);
        txtFinancialDamageCount = (EditText) this.findViewById(R.id.activity_insurance_rate_saales_txtFinancialDamageCount);
        txtDriverDamageCount = (EditText) this.findViewById(R.id.activity_insurance_rate_saales_txtDriverDamageCount);


        llRelatedWarranty = (LinearLayout) this.findViewById(R.id.activity_insurance_rate_saales_RelatedWaranty);
        txtRelatedWarranty = (TextView) this.findViewById(R.id.activity_insurance_rate_saales_txtRelatedWaranty);
        txtRelatedWarranty.setTypeface(yekanFont);

        llDriverWaranty = (LinearLayout) this.findViewById(R.id.activity_insurance_rate_saales_DriverWaranty);
        txtDriverWaranty = (TextView) this.findViewById(R.id.activity_insurance_rate_saales_txtDriverWaranty);
        txtDriverWaranty.setTypeface(yekanFont);

        llDurationType = (LinearLayout) this.findViewById(R.id.activity_insurance_rate_saales_DurationType);
        txtDurationType = (TextView) this.findViewById(R.id.activity_insurance_rate_saales_txtDurationType);
        txtDurationType.setTypeface(yekanFont);

        txtModateBimeName = (EditText) this.findViewById(R.id.activity_insurance_rate_saales_txtModateBimename);
        tarikheShoroo = (PersianDatePicker) this.findViewById(R.id.activity_insurance_rate_saales_tarikheShoroo);


        lblHelp = (TextView) this.findViewById(R.id.activity_insurance_rate_saales_lblHelp);
        lblHelp.setTypeface(yekanFont);

        llOtherParams = (LinearLayout) this.findViewById(R.id.activity_insurance_rate_saales_llOtherParams);
        txtOtherParams = (TextView) this.findViewById(R.id.activity_insurance_rate_saales_txtOtherParams);
        txtOtherParams.setTypeface(yekanFont);
        imgOtherParams = (ImageView) this.findViewById(R.id.activity_insurance_rate_saales_imgOtherParams);

        btnCalc = (Button) this.findViewById(R.id.activity_insurance_rate_saales_btnCalc);
        btnCalc.setTypeface(yekanFont);


        //Combos:
        chSubGroups = new ComboHelper(this, llSubGroup, R.layout.dialog_list_select, R.id.dialog_list_select_lst, R.layout.item_list_select, IICSaalesBasSubGroup.class);
        // All five ComboHelpers share the same dialog and row layouts. Each is tied to its
        // container and to an entity class, and the Object passed to its click callback is cast
        // back to that class in InitializeListeneres.
        chSubGroups.setTypeFace(yekanFont);
        chUseTypes = new ComboHelper(this, llUseType, R.layout.dialog_list_select, R.id.dialog_list_select_lst, R.layout.item_list_select, IICSaalesBasUseType.class);
        chUseTypes.setTypeFace(yekanFont);
        chRelatedWarranty = new ComboHelper(this, llRelatedWarranty, R.layout.dialog_list_select, R.id.dialog_list_select_lst, R.layout.item_list_select, IICSaalesBasRelatedWarranty.class, "id", true);
        chRelatedWarranty.setTypeFace(yekanFont);
        chDriverWaranty = new ComboHelper(this, llDriverWaranty, R.layout.dialog_list_select, R.id.dialog_list_select_lst, R.layout.item_list_select, IICSaalesBasDriverWarranty.class, "idStr", true);
        chDriverWaranty.setTypeFace(yekanFont);
        chDurationType = new ComboHelper(this, llDurationType, R.layout.dialog_list_select, R.id.dialog_list_select_lst, R.layout.item_list_select, IICSaalesBasDurationType.class);
        chDurationType.setTypeFace(yekanFont);

        // Picks the duration type whose idStr is '1' as the default. If the store has no such row,
        // the field stays null, the label keeps its layout text, and validateRequest will require
        // a manual pick.
        selectedDurationType = Entity.query(IICSaalesBasDurationType.class).where("idStr = '1'").execute();

        if (selectedDurationType != null)
            txtDurationType.setText(selectedDurationType.name);
    }


    /**
     * Wires the button, the help label, the combo callbacks, the expand toggles and the pre-policy
     * checkbox. It finishes by resetting the use-type list to empty.
     */
    private void InitializeListeneres() {

        btnCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calculate();
            }
        });

        lblHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInfoDialog();
            }
        });

        // Sub-group picks go through NotifySubGroupChanged rather than a plain assignment, because
        // a new sub group must also reload and clear the use types.
        chSubGroups.setOnItemClicked(new ComboHelper.ComboItemClickedCallBack() {
            @Override
            public void OnClick(int position, Object obj) {
                NotifySubGroupChanged(obj);
            }
        });

        chUseTypes.setOnItemClicked(new ComboHelper.ComboItemClickedCallBack() {
            @Override
            public void OnClick(int position, Object obj) {
                // The null check covers a callback with no object. In that case the field becomes
                // null and the label keeps its previous text, so validateRequest will block the
                // request until a pick is made again.
                selectedUseType = (IICSaalesBasUseType) obj;
                if (selectedUseType != null) {
                    txtUseType.setText(selectedUseType.name);
                    txtUseType.setTextColor(Color.parseColor("#000000"));
                }
            }
        });

        chRelatedWarranty.setOnItemClicked(new ComboHelper.ComboItemClickedCallBack() {
            @Override
            public void OnClick(int position, Object obj) {
                selectedRWarranty = (IICSaalesBasRelatedWarranty) obj;
                if (selectedRWarranty != null) {
                    // The label shows both the jani and mali values of the chosen warranty on two
                    // lines, separated by "\n\r". The text is turned black to mark that a choice
                    // has been made.
                    txtRelatedWarranty.setText("جانی:" + selectedRWarranty.jani + "\n\r مالی:" + selectedRWarranty.mali);
                    txtRelatedWarranty.setTextColor(Color.parseColor("#000000"));
                }
            }
        });

        chDriverWaranty.setOnItemClicked(new ComboHelper.ComboItemClickedCallBack() {
            @Override
            public void OnClick(int position, Object obj) {
                selectedDWarranty = (IICSaalesBasDriverWarranty) obj;
                if (selectedDWarranty != null) {
                    txtDriverWaranty.setText("تعهدات راننده:" + selectedDWarranty.driverwarranty);
                    txtDriverWaranty.setTextColor(Color.parseColor("#000000"));
                }
            }
        });

        chDurationType.setOnItemClicked(new ComboHelper.ComboItemClickedCallBack() {
            @Override
            public void OnClick(int position, Object obj) {
                selectedDurationType = (IICSaalesBasDurationType) obj;
                if (selectedDurationType != null) {
                    txtDurationType.setText(selectedDurationType.name);
                    txtDurationType.setTextColor(Color.parseColor("#000000"));
                }

            }
        });

        // Flips llOtherParams between GONE and VISIBLE and swaps the arrow icon to match. The
        // listener on txtOtherParams below does the same, so tapping either the label or the icon
        // toggles the section.
        imgOtherParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llOtherParams.getVisibility() == View.GONE) {
                    llOtherParams.setVisibility(View.VISIBLE);
                    imgOtherParams.setImageResource(R.drawable.dropup);
                } else {
                    llOtherParams.setVisibility(View.GONE);
                    imgOtherParams.setImageResource(R.drawable.dropdown);

                }
            }
        });

        txtOtherParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llOtherParams.getVisibility() == View.GONE) {
                    llOtherParams.setVisibility(View.VISIBLE);
                    imgOtherParams.setImageResource(R.drawable.dropup);
                } else {
                    llOtherParams.setVisibility(View.GONE);
                    imgOtherParams.setImageResource(R.drawable.dropdown);
                }
            }
        });

        // Reads isChecked() from the checkbox itself; the isChecked argument carries the same
        // value. The listener runs only on a change, so until the first change the section keeps
        // whatever visibility the layout gives it.
        chkSaaleGhablDarad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkSaaleGhablDarad.isChecked())
                    llPrePolicy.setVisibility(View.VISIBLE);
                else
                    llPrePolicy.setVisibility(View.GONE);
            }
        });


        // Called with null, this only hands chUseTypes an empty list. Use types therefore stay
        // empty until a sub group is picked.
        NotifySubGroupChanged(null);
    }

    /**
     * Opens InfoDialog with a title and a message taken from string resources.
     */
    private void ShowInfoDialog() {
        String msg = getResources().getString(R.string._closedesc);
        InfoDialog dlg = new InfoDialog(this, getResources().getString(R.string._closechist), msg);
        dlg.show();
    }


    /**
     * Stores the picked sub group. For a non-null pick it clears the use-type choice and label,
     * queries the use types whose subGroupId matches the sub group's idStr, orders them by
     * useTypeId and gives them to chUseTypes. A null pick leaves selectedSubGroup null and empties
     * the use-type list.
     */
    private void NotifySubGroupChanged(Object selectedItem) {
        selectedSubGroup = (IICSaalesBasSubGroup) selectedItem;
        if (selectedSubGroup != null) {
            // Resetting here stops a use type chosen under the previous sub group from being sent
            // with the new one. The label goes back to its placeholder string in gray.
            selectedUseType = null;
            txtUseType.setText(R.string._noevasile);
            txtUseType.setTextColor(Color.parseColor("#cccccc"));
            useTypes = Entity.query(IICSaalesBasUseType.class).where("subGroupId like '" + selectedSubGroup.idStr + "'").orderBy("useTypeId").executeMulti();
            chUseTypes.setItems(useTypes);
            txtSubGroup.setText(selectedSubGroup.name);
            txtSubGroup.setTextColor(Color.parseColor("#000000"));
        } else
            chUseTypes.setItems(new ArrayList<>());

    }

    /**
     * Validates first and shows the first message as a toast. Otherwise it fills an
     * IICSaalesRatePremiumRequest from the picks, checkboxes, text fields and date pickers, locks
     * the button and sends the request asynchronously.
     */
    private void Calculate() {
        IICSaalesRatePremiumRequest request = new IICSaalesRatePremiumRequest();
        // Validation runs before any parsing, so the required fields the parsing below depends on
        // are already known to be non-empty.
        String validation = validateRequest();
        if (validation.length() > 0) {
            Toast.makeText(InsuranceRateSaalesActivity.this, validation, Toast.LENGTH_SHORT).show();
            return;
        }
        // Locale.US keeps the digits ASCII in the yyyy-MM-dd strings, for example 2020-03-05,
        // whatever the device locale is. The same formatter is reused for all five dates.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        request.subGroupingId = Integer.valueOf(selectedSubGroup.idStr);
        request.usageTypeId = Integer.valueOf(selectedUseType.useTypeId);
        request.vehicle0km = chk0Km.isChecked();
        request.model = Integer.valueOf(txtModel.getText().toString());
        request.auction = chkMozayedei.isChecked();
        request.releaseDate = fmt.format(releaseDate.getDisplayDate());
        request.trailer = chkYadakDarad.isChecked();
        request.transitFlag = chkTransit.isChecked();
        request.custodyFrom = fmt.format(custodyFrom.getDisplayDate());
        request.custodyTo = fmt.format(custodyTo.getDisplayDate());
        request.hasPrePolicy = chkSaaleGhablDarad.isChecked();
        // The pre-policy date and both custody dates are formatted and sent whether or not their
        // checkboxes are ticked. The hasPrePolicy and transitFlag flags travel alongside them in
        // the request.
        request.prePolicyExpirationDate = fmt.format(prePolicyExpirationDate.getDisplayDate());

        request.noDamageCount = Integer.valueOf(txtAdameKhesartSaales.getText().toString());

        // Driver no-damage years fall back to the vehicle no-damage years
        if (!TextUtils.isEmpty(txtAdameKhesartRanandeSaales.getText().toString()))
            request.noDamagDriverCount = Integer.valueOf(txtAdameKhesartRanandeSaales.getText().toString());
        else
            request.noDamagDriverCount = request.noDamageCount;


        // Both warranty ids come from parsing idStr. The duration type id, by contrast, is copied
        // straight from its numeric id field.
        request.relatedWarrantyId = Integer.valueOf(selectedRWarranty.idStr);
        request.driverWarrantyId = Integer.valueOf(selectedDWarranty.idStr);
        request.durationTypeId = selectedDurationType.id;
        // Required by validateRequest, so it is never empty at this point.
        request.duration = Integer.valueOf(txtModateBimeName.getText().toString());
        request.startDate = fmt.format(tarikheShoroo.getDisplayDate());

        // The three damage-count fields start at "0" in the layout and are optional; one left
        // blank counts as 0.
        request.bodyDamageCount = TextUtils.isEmpty(txtBodyDamageCount.getText()) ? 0 : Integer.valueOf(txtBodyDamageCount.getText().toString());
        request.financialDamageCount = TextUtils.isEmpty(txtFinancialDamageCount.getText()) ? 0 : Integer.valueOf(txtFinancialDamageCount.getText().toString());
        request.driverDamageCount = TextUtils.isEmpty(txtDriverDamageCount.getText()) ? 0 : Integer.valueOf(txtDriverDamageCount.getText().toString());

        // Logs the two grouping ids that the request was built with.
        Log.e("", "subGroupingId:" + request.subGroupingId + " usageTypeId:" + request.usageTypeId);

        // Keeps the original button caption, shows "..." and disables the button so the request
        // cannot be sent twice while a call is in flight. The callback restores both the caption
        // and the enabled state, on success and on failure alike.
        final String btnStr = btnCalc.getText().toString();
        btnCalc.setText("...");
        btnCalc.setEnabled(false);

        // The result arrives through OnServiceCallCompleted. On success it is cast to
        // IICSaalesRatePremiumResponse. On failure the connection-error toast is shown, and status
        // and error are not read.
        ProxyWebMethods.GetSaalesRate(InsuranceRateSaalesActivity.this, request, new ProxyWebMethods.OnServiceCallCompleted() {
            @Override
            public void onCompletedCallback(boolean success, Object _result, Object tag, int status, String error) {
                btnCalc.setText(btnStr);
                btnCalc.setEnabled(true);
                if (success) {
                    IICSaalesRatePremiumResponse rate = (IICSaalesRatePremiumResponse) _result;
                    // A successful call with a null result leaves the screen unchanged apart from
                    // the restored button.
                    if (rate != null) {
                        InsuranceRateSaalesDialog dlg = new InsuranceRateSaalesDialog(InsuranceRateSaalesActivity.this, rate);
                        dlg.show();
                    }
                } else
                    Toast.makeText(InsuranceRateSaalesActivity.this, R.string._errConnection, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Checks, in a fixed order, the combo picks and the text fields Calculate parses without a
     * fallback, returning the message for the first one that is missing. Only emptiness is
     * checked, not the content; for example, an empty model field returns the build-year message
     * before the later checks run.
     */
    private String validateRequest() {
        if (selectedSubGroup == null)
            return "گروه خودرو را وارد کنید";
        if (selectedUseType == null)
            return "مورد استفاده را وارد کنید";
        if (txtModel.getText().toString().length() == 0)
            return "سال ساخت خودرو را وارد کنید";
        if (txtAdameKhesartSaales.getText().toString().length() == 0)
            return "سالهای عدم خسارت را وارد کنید";
        if (selectedRWarranty == null)
            return "تعهدات مالی و جانی را مشخص کنید";
        if (selectedDWarranty == null)
            return "تعهدات راننده را مشخص کنید";
        if (selectedDurationType == null)
            return "نوع بیمه نامه را مشخص کنید";
        if (txtModateBimeName.getText().toString().length() == 0)
            return "مدت بیمه نامه را مشخص کنید";

        // An empty string signals that every check passed, and Calculate relies on this by testing
        // length() > 0.
        return "";
    }
}
