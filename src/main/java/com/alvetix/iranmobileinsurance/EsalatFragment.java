/*
 * Shows a lookup screen where the user types a code and taps a button. The fragment sends the code
 * through ProxyWebMethods.GetOriginality and fills read-only text views with the reply.
 * onCreateView inflates the layout, binds the views and only then attaches the click listener,
 * because the listener reads the bound button and field. While a request is pending the button is
 * disabled and shows a placeholder label. The callback restores the button, turns the policy type
 * code into a label and colours the end date red when Methods.IsExpired reports it.
 */
package com.alvetix.iranmobileinsurance;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrono.view.ListViewAdapter;
import com.alvetix.iranmobileinsurance.model.OriginalityInquiryResponse;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.JalaliConverter;
import com.alvetix.publics.Methods;

public class EsalatFragment extends Fragment {


    /**
     * Set in onCreateView before InitializeControls runs, since every findViewById call there
     * searches this inflated layout.
     */
    View rootView = null;
    Typeface yekanFont = null;

    TextView txtCoversTitle = null;
    EditText txtCode = null;
    TextView txtType = null;
    TextView txtName = null;
    TextView txtIssueDate = null;
    TextView txtStart = null;
    TextView txtEnd = null;
    Button btnOk = null;
    ProgressBar progress = null;
    String nCode = "";
    int pageIndex = 0;
    boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_esalat, container, false);

        InitializeControls();
        // Must follow InitializeControls: the listener uses btnOk and txtCode, which are null
        // until the controls are bound.
        InitializeListeneres();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void InitializeControls() {

        // The font is loaded from the app assets on each view creation and applied only to the
        // button.
        yekanFont = Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");

        btnOk = (Button) rootView.findViewById(R.id.fragment_esalat_btnSend);
        txtCode = (EditText) rootView.findViewById(R.id.fragment_esalat_txtCode);

        txtType = (TextView) rootView.findViewById(R.id.fragment_esalat_txtType);
        txtName = (TextView) rootView.findViewById(R.id.fragment_esalat_txtName);
        txtStart = (TextView) rootView.findViewById(R.id.fragment_esalat_txtStart);
        txtIssueDate = (TextView) rootView.findViewById(R.id.fragment_esalat_txtIssueDate);
        txtEnd = (TextView) rootView.findViewById(R.id.fragment_esalat_txtEnd);

        btnOk.setTypeface(yekanFont);

        Log.e("", " " + new JalaliConverter().getGregorianDate());
    }

    private void InitializeListeneres() {

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = txtCode.getText().toString();
                // Only a zero-length entry is rejected; the text is not trimmed, so input of only
                // spaces is still sent.
                if (code.length() == 0) {
                    Toast.makeText(getActivity(), R.string._errShomareBimaneRaVaredKonid, Toast.LENGTH_SHORT).show();
                    return;
                }

                GetInfo(code);

            }
        });
    }

    /**
     * Clears the previous result before the request, so old values are not shown while the new
     * reply is pending. The button keeps its placeholder until the callback puts back the saved
     * label.
     */
    private void GetInfo(String code) {

        // Disabled until the callback, so a second tap cannot save "..." as the label to restore
        final String oldSave = btnOk.getText().toString();
        btnOk.setText("...");
        btnOk.setEnabled(false);

        txtType.setText("");
        txtName.setText("");

        txtIssueDate.setText("");
        txtStart.setText("");
        txtEnd.setText("");
        ProxyWebMethods.GetOriginality(getActivity(), code, new ProxyWebMethods.OnServiceCallCompleted() {

            @Override
            public void onCompletedCallback(boolean success, Object result, Object dataList, int errorCode, String message) {
                // The user may have left the screen before the reply
                if (getActivity() == null) return;
                // The button is restored on both success and failure. A successful call with a
                // null response leaves every field blank.
                btnOk.setText(oldSave);
                btnOk.setEnabled(true);
                if (success) {
                    OriginalityInquiryResponse response = (OriginalityInquiryResponse) result;
                    if (response != null) {
                        txtType.setText(GetPolicyName(response.policyType));
                        txtName.setText(response.insuredName);

                        txtIssueDate.setText(response.issueDate);
                        txtStart.setText(response.startDate);
                        // The colour is reset to grey on every result so a red colour from an
                        // earlier expired result does not carry over; it turns red only when an
                        // end date is present and Methods.IsExpired returns true.
                        txtEnd.setTextColor(Color.parseColor("#cccccc"));
                        if (response.endDate != null) {
                            if (Methods.IsExpired(response.endDate)) {
                                txtEnd.setTextColor(Color.parseColor("#ff0000"));
                            }
                        }
                        txtEnd.setText(response.endDate);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string._errConnection, Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    /**
     * Maps the policy type code to a display label by exact string match. Several codes share a
     * label: "44" and "1" return the same text, as do "80" and "90", and "11" and "38".
     */
    private String GetPolicyName(String code) {
        String res = "";
        // A response without a policy type, like unknown codes, returns an empty string.
        if (code == null)
            return res;
        // Codes not listed here fall through and return the empty string.
        switch (code) {
            case "33":
                res = "بیمه خدمات درمانی";
                break;
            case "44":
                res = "بیمه شخص ثالث";
                break;
            case "42":
                res = "بیمه بدنه";
                break;
            case "11":
                res = "بیمه آتش سوزی";
                break;
            case "27":
                res = "بیمه حوادث";
                break;
            case "1":
                res = "بیمه شخص ثالث";
                break;
            case "80":
                res = "بیمه عمر";
                break;
            case "90":
                res = "بیمه عمر";
                break;
            case "441":
                res = "بیمه شخص ثالث مازاد";
                break;
            case "442":
                res = "بیمه حوادث راننده";
                break;
            case "30":
                res = "بیمه کارت سبز";
                break;
            case "18":
                res = "بیمه مسئولیت";
                break;
            case "23":
                res = "بیمه مهندسی";
                break;
            case "38":
                res = "بیمه آتش سوزی";
                break;
            case "45":
                res = "بیمه حمل کالا";
                break;
            case "46":
                res = "بیمه نامه ایرها";
                break;
            case "47":
                res = "بیمه مسافران خارج از کشور";
                break;
        }


        return res;
    }

    /**
     * Sets the list height to the sum of its rows so the list needs no scrolling of its own. Lists
     * whose adapter is null are left unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListViewAdapter listAdapter = (ListViewAdapter) listView.getAdapter();
        if (listAdapter == null)
            return;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        // The sum starts at 50 pixels before any rows are added. For example, three rows measuring
        // 40 each with a divider of 2 give 50 + 120 + 2 × 2 = 174.
        int totalHeight = 50;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the view to reuse. Width layout params are
            // set only on the first view returned.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one. With zero rows the height becomes
        // 50 minus one divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
