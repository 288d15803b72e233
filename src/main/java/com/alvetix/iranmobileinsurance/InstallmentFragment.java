/*
 * Lets the user pick a payment method and then pay for one of three insurance types, either by
 * dialing a USSD code or by opening a payment web page. The method list is built once into lst and
 * shown through a ComboHelper. Choosing an entry stores it in selectedPayMethod, which PayIt
 * requires before it acts. Each type button passes its enum value to PayIt, which picks the USSD
 * string by type and the channel by method id. A separate dialog collects a five-part insurance
 * code, prefilled from a stored one, and saves it through Methods.
 */
package com.alvetix.iranmobileinsurance;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrono.view.ComboHelper;
import com.alvetix.iranmobileinsurance.model.InsuranceCode;
import com.alvetix.publics.Constants;
import com.alvetix.publics.Methods;

import java.util.ArrayList;
import java.util.List;

public class InstallmentFragment extends Fragment {

    View rootView = null;

    Button btnOmr = null;
    Button btnSaales = null;
    Button btnBadane = null;
    Typeface yekanFont = null;

    LinearLayout llMethod = null;
    TextView txtMethod = null;
    ComboHelper chMethods = null;

    /**
     * Kept on the instance, so it outlives the view and is filled only once.
     */
    List<PayMethod> lst = new ArrayList<PayMethod>();
    /**
     * Null until the user picks a method. PayIt refuses to act while it is null.
     */
    PayMethod selectedPayMethod = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_installment, container,
                false);

        InitializeControls();
        InitializeListeneres();

        return rootView;
    }

    private void InitializeControls() {
        yekanFont = Typeface
                .createFromAsset(getActivity().getAssets(), "byekan.ttf");

        btnSaales = (Button) rootView
                .findViewById(R.id.fragment_installment_btnSaales);
        btnBadane = (Button) rootView
                .findViewById(R.id.fragment_installment_btnBadane);
        btnOmr = (Button) rootView
                .findViewById(R.id.fragment_installment_btnOmr);
        llMethod = (LinearLayout) rootView
                .findViewById(R.id.fragment_installments_Methods);

        txtMethod = (TextView) rootView
                .findViewById(R.id.fragment_installment_txtMethod);

        txtMethod.setTypeface(yekanFont);

        btnSaales.setTypeface(yekanFont);
        btnBadane.setTypeface(yekanFont);

        // onCreateView can run again for the same instance when its view is rebuilt, and this
        // check stops the two entries from being added twice. PayIt branches on ids 0 and 1.
        if (lst.size() == 0) {
            PayMethod ps = new PayMethod();
            ps.id = 0;
            ps.name = "پرداخت از طریق USSD";
            lst.add(ps);
            ps = new PayMethod();
            ps.id = 1;
            ps.name = "پرداخت از طریق وب";
            lst.add(ps);
        }
        chMethods = new ComboHelper(getActivity(), llMethod,
                R.layout.dialog_list_select, R.id.dialog_list_select_lst,
                R.layout.item_list_select, lst);
        chMethods.setTypeFace(yekanFont);

    }

    private void InitializeListeneres() {

        chMethods
                .setOnItemClicked(new ComboHelper.ComboItemClickedCallBack() {

                    @Override
                    public void OnClick(int position, Object object) {
                        // position indexes lst, the same list handed to the ComboHelper, so the
                        // stored entry and the shown name match.
                        selectedPayMethod = lst.get(position);
                        txtMethod.setText(lst.get(position).name);
                    }
                });
        btnSaales.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PayIt(InsuranceTypes.Saales);
            }
        });

        btnBadane.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PayIt(InsuranceTypes.Badane);
            }
        });

        btnOmr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PayIt(InsuranceTypes.Omr);
            }
        });

    }

    private void PayIt(InsuranceTypes type) {
        // Without a chosen method, a toast asks for one and nothing is dialed or opened.
        if (selectedPayMethod == null) {
            Toast.makeText(getActivity(), "روش پرداخت را انتخاب کنید",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // All three types share the same web page, and only their USSD strings differ, ending in
        // 1, 2 or 3. A method id other than 0 or 1 does nothing.
        switch (type) {
        case Omr:
            if (selectedPayMethod.id == 0) {
                CallUSSD("*770*9668*1#");
            } else if (selectedPayMethod.id == 1) {
                GotoWebsite();
            }
            break;
        case Badane:
            if (selectedPayMethod.id == 0) {
                CallUSSD("*770*9668*2#");
            } else if (selectedPayMethod.id == 1) {
                GotoWebsite();
            }
            break;
        case Saales:
            if (selectedPayMethod.id == 0) {
                CallUSSD("*770*9668*3#");
            } else if (selectedPayMethod.id == 1) {
                GotoWebsite();
            }
            break;
        default:
            break;
        }
    }

    /**
     * If no app can open the URL, the exception is only logged and the user sees nothing.
     */
    private void GotoWebsite() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WebPaymentUrl));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a tel: URI from a USSD string. It adds the scheme when absent and percent-encodes
     * each '#', which would otherwise start a URI fragment and cut off the rest. For example,
     * "*770*9668*1#" becomes "tel:*770*9668*1%23", while '*' and digits pass through unchanged.
     */
    private Uri ussdToCallableUri(String ussd) {

        String uriString = "";

        if (!ussd.startsWith("tel:"))
            uriString += "tel:";

        for (char c : ussd.toCharArray()) {

            if (c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }

        return Uri.parse(uriString);
    }

    /**
     * ACTION_DIAL only opens the dialer with the code filled in. The user still presses call, so
     * no call permission is needed.
     */
    private void CallUSSD(String USSD) {
        Intent intent = new Intent(Intent.ACTION_DIAL, ussdToCallableUri(USSD));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getActivity().startActivity(intent);
    }

    private enum InsuranceTypes {
        Badane, Saales, Omr
    }

    /**
     * Shows a dialog for a five-part code and saves it through Methods.AddInsuranceCode once all
     * parts are filled. The field for reshteCode is disabled and preset from the argument.
     */
    private void AddOrGetInsuranceCode(final String reshteCode) {
        final Dialog addInsuranceDialog = new Dialog(getActivity());
        addInsuranceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        addInsuranceDialog.setContentView(R.layout.dialog_add_insurance);

        final EditText txtCodeSaal = (EditText) addInsuranceDialog
                .findViewById(R.id.dialog_add_txtCodeSaal);
        final EditText txtCodeReshte = (EditText) addInsuranceDialog
                .findViewById(R.id.dialog_add_txtCodeReshte);
        final EditText txtCodeVahedeSodure = (EditText) addInsuranceDialog
                .findViewById(R.id.dialog_add_txtVahedeSodure);
        final EditText txtCodeShomare = (EditText) addInsuranceDialog
                .findViewById(R.id.dialog_add_txtShomare);
        final EditText txtCodeShobe = (EditText) addInsuranceDialog
                .findViewById(R.id.dialog_add_txtCodeShobe);
        txtCodeReshte.setEnabled(false);
        txtCodeReshte.setText(reshteCode);

        TextView txtTitle = (TextView) addInsuranceDialog
                .findViewById(R.id.dialog_add_txtTitle);
        Button btnSend = (Button) addInsuranceDialog
                .findViewById(R.id.dialog_add_btnSend);
        Button btnNew = (Button) addInsuranceDialog
                .findViewById(R.id.dialog_add_btnNew);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "byekan.ttf");

        // The stored code looked up is always the one for Constants.INSURANCE_TYPE_SAALES. When
        // its first part is set, all five parts fill the fields, including the disabled one preset
        // from reshteCode.
        InsuranceCode code = Methods.GetInsuranceCode(getActivity(), Constants.INSURANCE_TYPE_SAALES);

        if (code._1Saal != null) {
            txtCodeSaal.setText(code._1Saal);
            txtCodeReshte.setText(code._2Reshte);
            txtCodeShobe.setText(code._3Shobe);
            txtCodeVahedeSodure.setText(code._4Sodoor);
            txtCodeShomare.setText(code._5Shomare);
        }

        txtTitle.setTypeface(tf);
        btnSend.setTypeface(tf);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String saal = txtCodeSaal.getText().toString();
                String reshte = txtCodeReshte.getText().toString();
                String shobe = txtCodeShobe.getText().toString();
                String sodoor = txtCodeVahedeSodure.getText().toString();
                String shomare = txtCodeShomare.getText().toString();

                // Every part must be non-empty. Otherwise a toast shows and the dialog stays open.
                if (saal.length() == 0 || reshte.length() == 0
                        || shobe.length() == 0 || sodoor.length() == 0
                        || shomare.length() == 0) {
                    Toast.makeText(getActivity(),
                            R.string._msgInvalidInsuranceCode,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // Parts are joined with dots in the order saal, reshte, shobe, sodoor, shomare.
                // For example, "95", "12", "3", "40" and "777" give "95.12.3.40.777".
                String newCode = saal + "." + reshte + "." + shobe + "."
                        + sodoor + "." + shomare;

                InsuranceCode insuranceCode = new InsuranceCode(newCode);
                Methods.AddInsuranceCode(getActivity(), insuranceCode);

                // Dismissed only after the code has been saved.
                addInsuranceDialog.dismiss();
            }
        });

        // Clears the four editable parts, while the disabled field keeps its value.
        btnNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txtCodeSaal.setText("");
                txtCodeShobe.setText("");
                txtCodeVahedeSodure.setText("");
                txtCodeShomare.setText("");
            }
        });
        addInsuranceDialog.show();
    }

    /**
     * Entry in the method list: id picks the branch in PayIt, and name is shown in txtMethod once
     * chosen.
     */
    public class PayMethod {
        public int id;
        public String name;
    }
}
