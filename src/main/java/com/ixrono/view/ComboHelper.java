/*
 * Makes a view act as a drop-down. Each click on it opens a new full-screen dialog that lists
 * items through ListViewAdapter. Tapping a row reports it through ComboItemClickedCallBack and
 * closes the dialog. Items are either supplied up front or, when none are set, loaded on the first
 * open by querying the configured Entity class, optionally ordered, and then kept for later opens.
 * The setters only store values, so they take effect at the next open.
 */
package com.ixrono.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garralia.ormdroid.Entity;

import java.util.List;

public class ComboHelper {

    private Context context = null;
    private Class<? extends Entity> mClass;
    /**
     * Null until it is given or loaded. Once a query fills it, it stays cached, because the dialog
     * queries only while it is null.
     */
    private List<?> items;
    private int rowLayoutResId;
    private int dialogLayoutId;
    private int listViewResId;
    private View comboView;
    private Typeface tf = null;
    private ComboItemClickedCallBack itemSelectedCallback = null;
    /**
     * These are strings for Color.parseColor. Position 0 counts as even, so the first row gets
     * evenRowBGColor.
     */
    private String evenRowBGColor = "#ffffff";
    private String oddRowBGColor = "#e3f1ff";
    /**
     * When empty, the query runs without ordering. Only the ordered constructor sets it.
     */
    private String orderByColumn="";
    private boolean orderByReverse=false;

    /**
     * Uses the given list. The click listener is installed at once, so from then on the caller
     * view opens the dialog.
     */
    public ComboHelper(Context ctx, View callerView, int dialogLayoutResId, int listViewId,int listRowLayoutResId,List<?> items)
    {
        this.dialogLayoutId = dialogLayoutResId;
        this.items = items;
        this.context = ctx;
        this.rowLayoutResId = listRowLayoutResId;
        this.comboView = callerView;
        this.listViewResId = listViewId;
        this.comboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showDialog();
            }
        });
    }

    public ComboHelper(Context ctx, View callerView, int dialogLayoutResId, int listViewId,int listRowLayoutResId,Class<? extends Entity> entityClass)
    {
        this.mClass = entityClass;
        this.dialogLayoutId = dialogLayoutResId;
        this.context = ctx;
        this.rowLayoutResId = listRowLayoutResId;
        this.comboView = callerView;
        this.listViewResId = listViewId;
        this.comboView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDialog();
            }
        });
    }

    /**
     * isDesc is passed to orderBy as its reverse flag, and orderBy as the column name.
     */
    public ComboHelper(Context ctx, View callerView, int dialogLayoutResId, int listViewId, int listRowLayoutResId, Class<? extends Entity> entityClass, String orderBy, boolean isDesc)
    {
        this.mClass = entityClass;
        this.dialogLayoutId = dialogLayoutResId;
        this.context = ctx;
        this.rowLayoutResId = listRowLayoutResId;
        this.comboView = callerView;
        this.listViewResId = listViewId;
        this.comboView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDialog();
            }
        });
        this.orderByReverse = isDesc;
        this.orderByColumn = orderBy;
    }

    public void setTypeFace(Typeface tf)
    {
        this.tf = tf;
    }

    public void setOnItemClicked(ComboItemClickedCallBack listener)
    {
        itemSelectedCallback = listener;
    }

    public void setItems(List<?> items)
    {
        this.items = items;
    }

    /**
     * The odd color comes first, then the even one. A null for either turns row coloring off.
     */
    public  void  setListItemBackgroundColor(String oddRowcolor,String evenRowcolor)
    {
        this.evenRowBGColor = evenRowcolor;
        this.oddRowBGColor = oddRowcolor;
    }

    private void showDialog()
    {
        ComboDialog d = new ComboDialog(this.context);
        d.show();
    }

    private class ComboDialog extends Dialog
    {
        public ComboDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Android requires window features to be requested before content is set, so this call
            // comes before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(dialogLayoutId);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ListView listView = (ListView) findViewById(listViewResId);
            // Loads the entity rows only on an open that has no list. The result stays in the
            // outer field.
            if(items == null)
            {
                if(orderByColumn.length() > 0)
                    items = Entity.query(mClass).orderBy(orderByReverse,orderByColumn).executeMulti();
                else
                    items = Entity.query(mClass).executeMulti();
            }
            ListViewAdapter adapter = new ListViewAdapter(context,items,rowLayoutResId);
            adapter.setTypeFace(tf);
            if(oddRowBGColor !=null && evenRowBGColor != null)
            adapter.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {
                @Override
                public void OnRowBound(int position, View view)
                {
                    // Example: position 3 is odd, so it gets oddRowBGColor. Both strings are
                    // parsed again on every bind.
                    if (position % 2 == 0)
                        view.setBackgroundColor(Color.parseColor(evenRowBGColor));
                    else
                        view.setBackgroundColor(Color.parseColor(oddRowBGColor));
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    // i is the tapped row's position, so items.get(i) is that row's object. The
                    // dialog closes even when no callback is set.
                    if(itemSelectedCallback != null)
                    itemSelectedCallback.OnClick(i, items.get(i));
                    dismiss();
                }
            });
            listView.setAdapter(adapter);
        }
    }

    /**
     * item is the shown list's element: one supplied through the constructor or setItems, or a
     * queried entity.
     */
    public interface ComboItemClickedCallBack
    {
        void OnClick(int position,Object item);
    }
}
