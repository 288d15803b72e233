/*
 * Fills each list row by walking its view tree and binding each child whose tag holds a marker
 * like Bind={price} to the public field of that name on the row's item, read by reflection. The
 * kind of child decides the binding: text into EditText and TextView, 0 or 1 into CheckBox, a URL
 * or drawable name into ImageView, and a color string onto any other view's background. EditText
 * and CheckBox write their changes back into the item. Children whose ids are in the click map get
 * listeners that report the row position. The row bind callback runs after binding, so it can
 * override what binding set.
 */
package com.ixrono.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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

public class ListViewAdapter extends BaseAdapter {

	private List<?> items;
	private int rowLayoutResId;
	private List<Integer> selectediindices;
	private Context context = null;
	private Typeface tf = null;
	private boolean isTiltEnabled = false;
	private RowBindCallBack rowBindCallBack = null;
	/**
	 * Maps a child view id to the callback fired when that child is clicked. It is null with the
	 * short constructor.
	 */
	private HashMap<Integer, RowChildClickCallBack> eventMappers = null;
	/**
	 * Keeps the watcher last attached to each EditText, so a recycled EditText can drop it before
	 * binding a new row.
	 */
	private HashMap<EditText, TextWatcher> textWatchers = new HashMap<EditText, TextWatcher>();
	public ImageLoader imageLoader;

	public ListViewAdapter(Context ctx, List<?> list, int res) {
		items = list;
		context = ctx;
		rowLayoutResId = res;
		eventMappers = null;
		imageLoader=new ImageLoader(ctx.getApplicationContext(), R.drawable.defaultimg);
	}

	public ListViewAdapter(Context ctx, List<?> list, int res,HashMap<Integer, RowChildClickCallBack> mapper) {
		items = list;
		context = ctx;
		rowLayoutResId = res;
		eventMappers = mapper;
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

	public void setSelectedIndex(int i) {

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
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only a missing convertView is inflated. Recycled rows are rebound in place, which is why
		// listeners and watchers are reset during binding. The layout root must be a ViewGroup for
		// the cast below.
		if (view == null)

		{
			// inflate the layout
			view = new View(context);
			view = inflater.inflate(rowLayoutResId, null);

		}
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
		// The whole tag must match, so text may sit around the marker. \w+ limits the name to
		// letters, digits and underscores. Example: "row Bind={title}" gives title.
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
	 * Recurses into nested groups with the same pos. A child whose tag has no Bind marker is
	 * neither bound nor searched and gets no typeface; only the click wiring at the end reaches
	 * it.
	 */
	private View traverseControls(ViewGroup container, final int pos) {
		for (int i = 0; i < container.getChildCount(); i++) {
			final View child = container.getChildAt(i);
			if (child.getTag() != null) {
				if (hasBindValue(child.getTag().toString())) {

					String valueName = getBindValue(child.getTag().toString());
					try {
						// getField finds public fields only, inherited ones included. A missing
						// field or a bad position throws into the catch at the end, which skips
						// this child's binding but still wires its click handler.
						final Field field = items.get(pos).getClass().getField(valueName);
						// EditText edits write back into int fields

						if (child instanceof EditText) {
							// This branch and the CheckBox one come before the TextView test
							// because both classes are TextView subclasses.
							EditText tview = (EditText) child;
							// A recycled EditText first drops the watcher of the row it showed before
							tview.removeTextChangedListener(textWatchers.get(tview));
							if (tf != null)
								tview.setTypeface(tf);
							if (field.get(items.get(pos)) == null)
								tview.setText("");
							else
								tview.setText(String.valueOf(field.get(items.get(pos))));
								
								// Each watcher writes to the item captured at bind time.
								TextWatcher watcher = new TextWatcher(){

									@Override
									public void afterTextChanged(Editable editable) 
									{
											try {
												Logger.Log(field.getType().getName());
												// Only primitive int fields are written back.
												if (field.getType().getName().equals("int")) {
													// Cleared or non-numeric text counts as no value
													int value = 0;
													try {
														value = Integer.valueOf(editable.toString());
													} catch (NumberFormatException e) {
													}
													// Example: "-5" stores -5, while "12a" or a number
													// beyond int range stores 0.
													field.setInt(items.get(pos), value);
												}
											} catch (IllegalAccessException | IllegalArgumentException e) {
												e.printStackTrace();
											}
									}

									@Override
									public void beforeTextChanged(CharSequence arg0, int arg1,
											int arg2, int arg3) {
										
									}

									@Override
									public void onTextChanged(CharSequence arg0, int arg1,
											int arg2, int arg3) {
										
									}};
								// The watcher is added after setText, so filling the box from the
								// item does not write the value straight back.
								textWatchers.put(tview, watcher);
								tview.addTextChangedListener(watcher);
								

							
						} else if (child instanceof CheckBox) {
							try
							{
								final CheckBox chk = (CheckBox) child;
								// getInt accepts only int-compatible fields. Any other type throws
								// into the catch below, which logs it and leaves the box unbound.
								// Any nonzero value checks the box.
								if (field.getInt(items.get(pos)) == 0)
									chk.setChecked(false);
								else
									chk.setChecked(true);

								chk.setOnClickListener(
									new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v)  {
                                            try{
                                                // The box has already toggled by the time onClick
                                                // runs, so isChecked gives the new state, stored as
                                                // 1 or 0.
                                                if (chk.isChecked()) {
                                                    field.set(items.get(pos), 1);
                                                    chk.setChecked(true);

                                                } else {
                                                    field.set(items.get(pos), 0);
                                                    chk.setChecked(false);
                                                }
                                            }catch (IllegalAccessException ex){
                                                ex.printStackTrace();
                                            }catch (IllegalArgumentException ex){
                                                ex.printStackTrace();
                                            }

                                        }
                                     });
							}
							catch(Exception ex)
							{
								Logger.Log("ListViewAdapter CheckBox  error");
							}
						} else if (child instanceof TextView) {
							TextView tview = (TextView) child;
							if (tf != null)
								tview.setTypeface(tf);
							if (field.get(items.get(pos)) == null)
								tview.setText("");
							else {
								tview.setText(String.valueOf(field.get(items
										.get(pos))));
								// Only a primitive double matches here, not Double. The value is
								// rewritten rounded to no decimals in the default locale, for
								// example 12.5 shows as 13.
								if (field.getType().getName().equals("double")) {
									tview.setText(String.format("%.0f", field.get(items.get(pos))));
								}

							}

						} else if (child instanceof ImageView) {

							ImageView imageview = (ImageView) child;
							try {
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

							try{
								// The value is read as a color such as #ff0000. A value that
								// Color.parseColor rejects leaves the background unchanged.
								int color = Color.parseColor(String.valueOf(field.get(items.get(pos))));
								child.setBackgroundColor(color);
							} catch (Exception e) {
								;
							}
							// A tagged group is still searched, so its children can bind too.
							if (child instanceof ViewGroup)

							{
								View vchild = traverseControls((ViewGroup) child, pos);
								if (vchild != null)
									return vchild;
							}


						}

					} catch (Exception ex) {

					}
				}
			} else {
				// Untagged children get only the typeface, and groups are searched further.
				if (child instanceof ViewGroup) {
					View vchild = traverseControls((ViewGroup) child, pos);
					if (vchild != null)
						return vchild;
				} else if (child instanceof EditText) {
					EditText tview = (EditText) child;
					if (tf != null)
						tview.setTypeface(tf);

				} else if (child instanceof TextView) {
					TextView tview = (TextView) child;

					if (tf != null)
						tview.setTypeface(tf);

				}

			}

			// Runs for every child, bound or not. The listener is replaced on each bind, so a
			// recycled view reports its current row.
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

	public interface RowBindCallBack {
		void OnRowBound(int pos, View view);
	}

	public interface RowChildClickCallBack {
		void OnClick(int pos, View child);

	}

	
}
