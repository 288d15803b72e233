/*
 * Shows a policy's installments in a full-screen dialog. The proxy call starts as soon as the
 * dialog is created, and the progress bar stays visible until its callback fills the list. Each
 * row's pay button looks at the installment's receivedAmount: if it is above zero the row counts
 * as paid, otherwise the button opens the payment web page with that row's control code. onCreate
 * has to set the layout before the views are looked up, and the views and typeface have to exist
 * before the callback uses them. The USSD helpers build a dial string from the policy number and
 * place it as a phone call.
 */
package com.alvetix.iranmobileinsurance;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrono.view.ListViewAdapter;
import com.alvetix.iranmobileinsurance.model.ContractInstallmentsResponse;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.Constants;

import java.util.HashMap;
import java.util.List;

public class InstallmentsDialog extends Dialog {

    Typeface tf = null;
    Context context = null;
    String policyNumber = "";
    ProgressBar progress = null;
    ListView lst = null;
    List<ContractInstallmentsResponse> items;

    public InstallmentsDialog(Context context, String policyNumber) {
        super(context);
        this.context = context;
        this.policyNumber = policyNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_installments);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Order matters: InitializeListeners' callback uses tf, lst and progress, which this call
        // assigns.
        InitializeControls();
        InitializeListeners();
    }


    private void InitializeControls() {
        tf = Typeface.createFromAsset(context.getAssets(), "byekan.ttf");

        lst = (ListView) findViewById(R.id.dialog_installments_lst);
        progress = (ProgressBar) findViewById(R.id.dialog_installments_progressBar);
    }

    private void InitializeListeners() {


        ProxyWebMethods.GetPaymentProfile(context, policyNumber, new ProxyWebMethods.OnServiceCallCompleted() {

            @Override
            public void onCompletedCallback(boolean status, Object data, Object response, int resultCode, String errorMessage) {
                if (status == true) {
                    // Unchecked cast; the proxy is expected to hand back a list of installments as
                    // the response object.
                    items = (List<ContractInstallmentsResponse>) response;
                    if (items != null) {
                        // dismiss does not return, so an empty list still goes on to get an
                        // adapter attached.
                        if (items.size() == 0) {
                            Toast.makeText(context, "موردی یافت نشد", Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                        progress.setVisibility(View.GONE);

                        HashMap<Integer, ListViewAdapter.RowChildClickCallBack> childs = new HashMap<>();
                        childs.put(R.id.item_list_installment_btnPay, new ListViewAdapter.RowChildClickCallBack() {
                            @Override
                            public void OnClick(int rowPosition, View view) {
                                // A positive receivedAmount marks the installment as paid, so no
                                // payment page opens for it.
                                if (items.get(rowPosition).receivedAmount>0){
                                    Toast.makeText(context, "قبلا پرداخت شده است", Toast.LENGTH_SHORT).show();
                                }else {
                                    GotoWebsite(items.get(rowPosition).controlCode);
                                }
                            }
                        });

                        ListViewAdapter adapter = new ListViewAdapter(context, items, R.layout.item_list_installment, childs);
                        adapter.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
                            @Override
                            public void OnRowBound(int rowPosition, View rowView) {
                                // The colour is set on every bind because row views can be reused;
                                // row 0 gets light blue, row 1 white, row 2 light blue again.
                                if (rowPosition % 2 == 0) {
                                    rowView.setBackgroundColor(Color.parseColor("#e3f1ff"));
                                } else {
                                    rowView.setBackgroundColor(Color.parseColor("#ffffff"));
                                }
                                Button btnPay = (Button) rowView.findViewById(R.id.item_list_installment_btnPay);
                                // Checked because the button is looked up by id inside each row
                                // view.
                                if (btnPay != null) {
                                    if (items.get(rowPosition).receivedAmount>0){
                                        btnPay.setBackgroundResource(R.drawable.buttongrey);
                                    }else {
                                        btnPay.setBackgroundResource(R.drawable.buttonblue);
                                    }
                                }
                            }
                        });

                        adapter.setTypeFace(tf);
                        lst.setAdapter(adapter);
                    }
                } else {
                    Toast.makeText(context, "ارتباط با سرور با مشکل مواجه شد.", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
        });

    }

    private void GotoWebsite(String controlCode) {
        try {
            // The control code is appended as a path segment; for a code of 123 the URL ends in
            // /123.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(com.alvetix.publics.Constants.WebPaymentControlCodeUrl + "/" + controlCode));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void CallUSSD(ContractInstallmentsResponse response) {
        // The policy number needs at least one '/'; otherwise temp[1] throws. A policy like a/5/b
        // with control code 77 gives *770*9668*3*77#, and second segments other than 5, 6 or 2 add
        // no suffix.
        String[] temp = policyNumber.split("/");
        String callTemplate = "*770*9668";
        if (temp[1].equals("5")) {
            callTemplate += "*3";
        }
        if (temp[1].equals("6")) {
            callTemplate += "*2";
        }
        if (temp[1].equals("2")) {
            callTemplate += "*1";
        }
        callTemplate += "*" + response.controlCode;
        callTemplate += "#";
        Log.e("IIC", callTemplate);

        CallUSSD(callTemplate);
    }


    private void CallUSSD(String ussdCommand) {
        // ACTION_CALL dials straight away and needs the CALL_PHONE permission, otherwise
        // startActivity throws.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(ussdToCallableUri(ussdCommand));
        context.startActivity(intent);
    }


    // Builds a tel: URI, encoding '#' so the USSD code survives parsing.
    private Uri ussdToCallableUri(String ussd) {

        // For example, *1# becomes tel:*1%23; a string that already starts with tel: gets no
        // second prefix.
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

    @Override
    public void onBackPressed() {
        // The default handling cancels and closes the dialog.
        super.onBackPressed();
    }
}
