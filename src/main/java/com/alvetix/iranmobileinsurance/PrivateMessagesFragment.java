/*
 * Shows the locally stored message thread and lets the user send new messages. ReloadMessages
 * loads every stored IICMessage ordered by timeReceived. It marks the first message of each run of
 * equal displayDate to show a day header, marks every message read and saves it. It then rebuilds
 * the adapter and scrolls to the last row. Sending posts the text to the server; on success it
 * stores a local copy through saveMessage and reloads. SmsReceived lets the host trigger the same
 * reload.
 */
package com.alvetix.iranmobileinsurance;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrono.view.MessagingListAdapter;
import com.alvetix.iranmobileinsurance.model.IICMessage;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.JalaliCalendar;
import com.garralia.ormdroid.Entity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PrivateMessagesFragment extends Fragment
{	
	
    View rootView=null;
    
    TextView txtMsg=null;
    Button btnSend=null;
    
    Typeface yekanFont = null;    
    ListView lst = null;

    /**
     * Replaced on each reload; the row binder and long-click handler look items up by position, so
     * it must match the adapter's current contents.
     */
    List<IICMessage> lstItems=new ArrayList<IICMessage>();
    MessagingListAdapter lva = null;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	    
		
		
		
		
	    rootView = inflater.inflate(R.layout.fragment_private_messages, container, false);
	    
	    InitializeControls();
	    InitializeListeneres();   
	    
	    return rootView;
	}
	
	
	public void SmsReceived()
	{
		Log.e("", "ReloadMessages Called");
		ReloadMessages();
	}

	private void InitializeControls()
	{		
		yekanFont = Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");
				
		lst=(ListView)rootView.findViewById(R.id.fragment_private_messages_lstItems);							
		btnSend=(Button)rootView.findViewById(R.id.fragment_private_messages_btnSend);
		txtMsg=(TextView)rootView.findViewById(R.id.fragment_private_messages_txtMsg);
		

				
		ReloadMessages();	   
	}

	
	private void ReloadMessages()
    {	    					
		// timeReceived is stored as "yyyy-MM-dd HH:mm:ss" text, which sorts in time order.
		lstItems=Entity.
				query(IICMessage.class)				
				.orderBy("timeReceived")			
				.executeMulti();
		
		
		// Dates A, A, B give headers on the first and third message only.
		String lastheaderDate="";				
		// read all unread messages-		
		for(IICMessage elem: lstItems)
		{
			// set header visible
			if (lastheaderDate.equals(elem.displayDate)==false)
			{
				elem.isChatHeaderVisible=true;
				lastheaderDate=elem.displayDate;
			}
			
			// Make all messages Read
			elem.isUnread=false;
			// Writes every message back on every reload, including ones already read.
			elem.save();				
		}
	    
		lva=new MessagingListAdapter(getActivity(), lstItems,"sender","me",R.layout.item_chat_left,R.layout.item_chat_right);
		lva.AddRowBindListener(new MessagingListAdapter.RowBindCallBack(){			
			
			@Override
			public void OnRowBound(int position,View row) {				
				TextView txtDay = (TextView) row.findViewById(R.id.item_chat_left_txtDay);
                TextView txtDivider = (TextView) row.findViewById(R.id.item_chat_left_txtDivider);
                // Both row layouts carry these views; rows without them are left as they are.
                if (txtDay==null || txtDivider==null)
                	return;
                
                // Both cases set the visibility explicitly, so a row only shows the day and
                // divider when its item was flagged in ReloadMessages.
                if (lstItems.get(position).isChatHeaderVisible)
                {
					txtDay.setVisibility(View.VISIBLE);
					txtDivider.setVisibility(View.VISIBLE);
                }
				else
				{
					txtDay.setVisibility(View.GONE);
					txtDivider.setVisibility(View.GONE);
				}
                
                
			}
		}
		);
	  
	    lst.setAdapter(lva);
	    
	    // Posted so the selection runs after the list has taken the new adapter; it selects the
	    // newest message.
	    lst.post(new Runnable() {			
			@Override
			public void run() {
				lst.setSelection(lva.getCount() - 1);				
			}
		});

		}
    
    private void InitializeListeneres()
    {
    	btnSend.setOnClickListener(new View.OnClickListener()
    	{
			
			@Override
			public void onClick(View v) {
				SendMessage();	
			}
		});

    	
    	lst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Ignores positions past the loaded items.
				if (lstItems.size()>position)
				{
					ClipboardManager clipboard=(ClipboardManager)PrivateMessagesFragment.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					// Creates a new text clip to put on the clipboard
					ClipData clip = 
					        ClipData.newPlainText("Contoso",lstItems.get(position).messageContent);
					// Set the clipboard's primary clip.
					clipboard.setPrimaryClip(clip);
					
					Toast.makeText(PrivateMessagesFragment.this.getActivity(), "Copied to clipboard..", Toast.LENGTH_LONG).show();
				}
				// Returns false, so the long click is not marked as consumed.
				return false;
			}
		} );
	}

	
	private void SendMessage ()
	{
		final String btnStr = btnSend.getText().toString();
		// Disabled during the call to block double sends; every exit path restores the text and
		// enables it.
		btnSend.setText("...");
		btnSend.setEnabled(false);
		
		final String msg = txtMsg.getText().toString();
		// Empty text is refused locally and never sent.
		if (msg.length()==0)
		{
			btnSend.setText(btnStr);
			btnSend.setEnabled(true);
			Toast.makeText(getActivity(), "پیام خود را بنویسید", Toast.LENGTH_LONG).show();
			return;
		}
		
		ProxyWebMethods.SendMessage(getActivity(), msg, new ProxyWebMethods.OnServiceCallCompleted(){
			@Override
			public void onCompletedCallback(boolean isOK, Object data,
					Object dataList, int errorCode, String message) {
				btnSend.setText(btnStr);
				btnSend.setEnabled(true);
				
				if (isOK){
					// The local copy is stored only after the server accepted it; the reload then
					// shows it and marks it read.
					saveMessage(msg);
					ReloadMessages();
					txtMsg.setText("");
				}
				else
					Toast.makeText(getActivity(), "خطای ارتباطی. لطفا ارتباط اینترنتی خود را بررسی کنید", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void saveMessage(String msgBody){
		
		IICMessage t = new IICMessage();
		
		Calendar c = Calendar.getInstance();
		String gregorianDate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(c.getTime());
		String hour = new SimpleDateFormat("HH:mm:ss").format(c.getTime());
		
		JalaliCalendar pc = new JalaliCalendar();
		// The month field plus one is what getJMonthName receives, and it maps 1 to 12.
		int m = 1 + pc.get(Calendar.MONTH);
		int d = pc.get(Calendar.DAY_OF_MONTH);

		JalaliCalendar.YearMonthDate ymd = new JalaliCalendar.YearMonthDate(
				pc.get(Calendar.YEAR),
				1 + pc.get(Calendar.MONTH),
				pc.get(Calendar.DAY_OF_MONTH));
		String jalaliDate = ymd.toString();

		t.timeReceived = gregorianDate;
		t.jTimeReceived = jalaliDate + " " + hour;
		// Day number followed directly by the month name; ReloadMessages groups day headers by
		// this value.
		t.displayDate = d+getJMonthName(m);
		
		
		t.isUnread=true;
		t.imageLink = "";
		t.link = "";
		t.messageRaw = msgBody;
		t.sender = "me";

		// Keeps only the text before the last "##", e.g. "hi##x##y" becomes "hi##x"; messageRaw
		// keeps the whole body.
		if (msgBody.contains("##"))
			t.messageContent = msgBody.substring(0, msgBody.lastIndexOf("##"));
		else
			t.messageContent = msgBody;
		
		t.messageType = "PRIVATE";
		
		t.save();
	}
	
	/**
	 * Maps 1 to 12 to the Jalali month names and returns an empty name for anything else.
	 */
	private static String getJMonthName(int m) {
		switch (m) {
		case 1:
			return "فروردین";
		case 2:
			return "اردیبهشت";
		case 3:
			return "خرداد";
		case 4:
			return "تیر";
		case 5:
			return "مرداد";
		case 6:
			return "شهریور";
		case 7:
			return "مهر";
		case 8:
			return "آبان";
		case 9:
			return "آذر";
		case 10:
			return "دی";
		case 11:
			return "بهمن";
		case 12:
			return "اسفند";
		default:
			return "";
		}
	}

}
