/*
 * Binds rows in the same way as ListViewAdapter, but picks one of two row layouts for each item.
 * The left layout is used when the item's public field named leftRightFieldName, turned into a
 * string, equals leftRightFieldCriteria; otherwise the right one is used. Bound values are only
 * shown; nothing is written back to the items. There is no CheckBox branch, so a CheckBox is
 * filled like a TextView.
 */
package com.ixrono.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrono.webclient.ImageLoader;
import com.fourmob.tilteffect.TiltEffectAttacher;
import com.alvetix.iranmobileinsurance.R;
import com.alvetix.publics.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessagingListAdapter extends BaseAdapter {

	private List<?> items;
	private int rowLeftLayoutResId;
	private int rowRightLayoutResId;
	private List<Integer> selectediindices;
	private Context context = null;
	private Typeface tf = null;
	private boolean isTiltEnabled = false;
	private RowBindCallBack rowBindCallBack = null;
	private HashMap<Integer, RowChildClickCallBack> eventMappers = null;
	public ImageLoader imageLoader;
	/**
	 * The name of the public field that decides each row's side.
	 */
	private String leftRightFieldName;
	/**
	 * Compared with String.valueOf of that field, so an int 1 matches "1", and a null field
	 * matches only "null".
	 */
	private String leftRightFieldCriteria;

	public MessagingListAdapter(Context ctx, List<?> list, String alignControlName, String criteriaValue, int leftRowRes,int rightRowRes) {
		items = list;
		context = ctx;
		rowLeftLayoutResId = leftRowRes;
		rowRightLayoutResId = rightRowRes;
		eventMappers = null;
		imageLoader=new ImageLoader(ctx.getApplicationContext(), R.drawable.defaultimg);
		leftRightFieldName = alignControlName;
		leftRightFieldCriteria =criteriaValue;

	}

	public MessagingListAdapter(Context ctx, List<?> list, String alignControlName, String criteriaValue, int leftRowRes,int rightRowRes,HashMap<Integer, RowChildClickCallBack> mapper) {
		items = list;
		context = ctx;
		rowLeftLayoutResId = leftRowRes;
		rowRightLayoutResId=rightRowRes;
		eventMappers = mapper;
		leftRightFieldName=alignControlName;
		leftRightFieldCriteria=criteriaValue;
		imageLoader=new ImageLoader(ctx.getApplicationContext(), R.drawable.defaultimg);
	}

	public void rebind(List<?> list) {

	}

	public void setItems(List<?> list) {
		items = list;
	}

	public void setTypeFace(Typeface face) {
		tf = face;
	}

	public void setTiltEnabled(boolean b) {
		this.isTiltEnabled = b;
	}

	public List<Integer> getSelectedItems() {
		return selectediindices;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);

	}

	@Override
	public long getItemId(int pos) {
		return 0;

	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup)

	{

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every row is inflated for its own side: a recycled view may come from the other side,
		// since the ListView isn't told there are two view types.
		{
			// inflate the layout

			view = new View(context);
			try{
				Object obj = items.get(pos);
				Field field = obj.getClass().getField(leftRightFieldName);
				// Example: with criteria "1" and the field holding 2, "2" differs, so the right
				// layout is inflated.
				if (String.valueOf(field.get(obj)).equals(leftRightFieldCriteria)) {
					view = inflater.inflate(rowLeftLayoutResId, null);
				} else {
					view = inflater.inflate(rowRightLayoutResId, null);
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		// The cast needs both row layouts to have a ViewGroup root.
		ViewGroup parentGroup = (ViewGroup) view;
		if (isTiltEnabled)
			TiltEffectAttacher.attach(parentGroup);
		this.traverseControls(parentGroup, pos);
		if (rowBindCallBack != null) {
			rowBindCallBack.OnRowBound(pos, view);
		}
		return view;
	}

	public void AddRowBindListener(RowBindCallBack cb) {
		this.rowBindCallBack = cb;
	}

	private boolean hasBindValue(String name) {
		// The same marker rule applies: the whole tag must match, and the captured name is the
		// field to read.
		Pattern pattern = Pattern.compile(".*Bind=\\{(\\w+)\\}.*");
		Matcher matcher = pattern.matcher(name);
		return matcher.matches();
	}

	private String getBindValue(String name) {
		Pattern pattern = Pattern.compile(".*Bind=\\{(\\w+)\\}.*");
		Matcher matcher = pattern.matcher(name);
		if (matcher.matches()) {
			return matcher.group(1);
		} else
			return "";
	}

	/**
	 * Tagged children are bound and untagged groups are searched. A tag without a marker stops the
	 * walk at that child, apart from click wiring.
	 */
	private View traverseControls(ViewGroup container, final int pos) {
		for (int i = 0; i < container.getChildCount(); i++) {
			final View child = container.getChildAt(i);
			if (child.getTag() != null) {
				if (hasBindValue(child.getTag().toString())) {
				
					String valueName = getBindValue(child.getTag().toString());
					try {
						// A missing public field or a reflection failure lands in the catch at the
						// end and skips only this child's binding.
						final Field field = items.get(pos).getClass().getField(valueName);
						// EditText is tested before TextView because it is a TextView subclass.
						// Here its text is display only.
						if (child instanceof EditText) {
							EditText tview = (EditText) child;
							if (tf != null)
								tview.setTypeface(tf);
							// There is no null check, so a null field shows as the text null.
							tview.setText(String.valueOf(field.get(items.get(pos))));

						}
						else if (child instanceof TextView) {
							TextView tview = (TextView) child;
							if (tf != null)
								tview.setTypeface(tf);
							tview.setText(String.valueOf(field.get(items.get(pos))));
						}  else if (child instanceof ImageView) {

							ImageView imageview = (ImageView) child;
							try {
								// URLs go to imageLoader. Other values are read as drawable names
								// in the app package.
								if(String.valueOf(field.get(items.get(pos))).contains("http://") || String.valueOf(field.get(items.get(pos))).contains("https://")){
									imageLoader.DisplayImage(String.valueOf(field.get(items.get(pos))),imageview);
								}else {
									int resId = context.getResources().getIdentifier(String.valueOf(field.get(items.get(pos))), "drawable", context.getApplicationContext().getPackageName());
									imageview.setImageResource(resId);
								}
							} catch (Exception e) {
								Logger.Log("ListViewAdapter Resource " + String.valueOf(field.get(items.get(pos)) + "not found"));
							}
						}
						else {

							try {
								// Other tagged views take the value as a background color. Values
								// that cannot be parsed are ignored, and a tagged group is then
								// searched too.
								int color = Color.parseColor(String.valueOf(field.get(items.get(pos))));
								child.setBackgroundColor(color);
							} catch (Exception e) {
								;
							}
							if (child instanceof ViewGroup) {
								View vchild = traverseControls((ViewGroup) child, pos);
								if (vchild != null)
									return vchild;
							}

						}

					} catch (Exception ex) {

					}
				}
			} else {
				if (child instanceof ViewGroup) {
					View vchild = traverseControls((ViewGroup) child, pos);
					if (vchild != null) {
						return vchild;
					}
				} else if (child instanceof EditText) {

					EditText tview = (EditText) child;
					if (tf != null) {
						tview.setTypeface(tf);
					}
				} else if (child instanceof TextView) {
					TextView tview = (TextView) child;
					if (tf != null) {
						tview.setTypeface(tf);
					}
				}

			}
			// Wires every child with a mapped id. This is redone on each bind and carries the
			// current pos.
			if (eventMappers != null && eventMappers.containsKey(child.getId())) {
				final int resID = child.getId();
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						eventMappers.get(resID).OnClick(pos, child);
					}
				});
			}
		}

		return null;
	}

	/**
	 * Called after binding, with the position and the newly inflated row.
	 */
	public interface RowBindCallBack {
		void OnRowBound(int pos, View view);
	}

	public interface RowChildClickCallBack {
		void OnClick(int pos, View child);
	}
}
