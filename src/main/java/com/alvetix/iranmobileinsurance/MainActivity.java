/*
 * Hosts the app's main screen: a vertical pager whose pages change only from code, a right-hand
 * drawer menu, a header title, and a menu icon that switches between burger and X. The mode
 * depends on the layout. If a view with id activity_main_tablet exists, a grid of menu items sits
 * beside the pager and taps on it select pages directly; otherwise page 0 is a MainFragment whose
 * callback leads to OnPageSelected. OnPageSelected, GotoHome and the tablet grid listener keep
 * currentPagePosition, the header text and the icon state in step. Back and the icon return to
 * page 0 before the drawer or the activity is closed, and an SMSReceived broadcast is passed on to
 * the cached message and main fragments.
 */
package com.alvetix.iranmobileinsurance;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrono.view.ListViewAdapter;
import com.ixrono.view.VerticalViewPager;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.alvetix.iranmobileinsurance.model.GridMenuItem;
import com.alvetix.publics.Methods;
import com.garralia.ormdroid.ORMDroidApplication;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	/**
	 * Pager size for both modes; the tablet branch assigns the same 11 again.
	 */
	private int PAGE_COUNT = 11;
	Typeface awesomeFont = null;
	Typeface yekanFont = null;
	TextView txtCurrentPage = null;
	ImageView icon = null;
	DrawerLayout mDrawerLayout = null;
	MaterialMenuDrawable menuDrawable = null;
	/**
	 * Drawer entries; their order must match the position checks in the drawer click listener.
	 */
	List<GridMenuItem> lstDrawerMenuItems = new ArrayList<GridMenuItem>();
	GridView grdMenu = null;
	/**
	 * Filled only on tablets, from Methods.GetMenuItems; grid positions map one-to-one onto pager
	 * positions.
	 */
	List<GridMenuItem> gridMenuItems = new ArrayList<GridMenuItem>();
	private int animState = 0;
	private boolean isTablet = false;
	private VerticalViewPager viewPager = null;
	/**
	 * Page currently shown, with 0 meaning home; the icon, Back and drawer-close handlers all
	 * branch on it.
	 */
	private int currentPagePosition = 0;
	private String currentPageTitle = "";
	private int previndex = 0;
	private boolean isDrawerOpen = false;
	boolean isAccident = false;

	/**
	 * Each fragment is stored here by the pager adapter when first built and stays null until its
	 * page is requested.
	 */
	private MainFragment main = null;
	private MobilePaymentFragment mobilePayment = null;
	private InstallmentFragment installment = null;
	private PublicMessagesFragment publicmessages = null;
	private MapFragment mapfragment = null;
	private PrivateMessagesFragment privatemessages = null;
	private MediaFragment media = null;
	private InsuranceRateFragment insrate = null;
	private ProfileFragment profile = null;
	private HcpFragment hcp = null;
	private EsalatFragment hcpEsalat = null;
	private DarmanFragment darman = null;
	/**
	 * Base width of an unselected tablet grid cell, captured on the first grid tap. It is 0 until
	 * then, and it stays 0 on phones because only the grid listener sets it; while it is 0, every
	 * width-reset step is skipped.
	 */
	int gridWidth;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it is active for the lifetime of
	 * the activity.
	 */
	BroadcastReceiver brSMSReceived = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			SmsReceived();
		}
	};
	/**
	 * Passes the event on only to fragments that exist; either may still be null if the adapter
	 * never built its page.
	 */
	private void SmsReceived()
	{
		Log.e("Main","SMS Received.");
		if (privatemessages != null) {
			privatemessages.SmsReceived();
		}
		if (main != null) {
			main.SmsReceived();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ORMDroidApplication.initialize(this.getApplicationContext());
		// Tablet mode depends on whether the inflated layout contains this view. The flag must be
		// set before InitializeControls, which branches on it.
		if (findViewById(R.id.activity_main_tablet) != null) {
			isTablet = true;
		}
		if (getIntent().getExtras() != null) {
			// Defaults to false when the extra is absent; onResume reads it once and then clears
			// it.
			isAccident = getIntent().getExtras().getBoolean("ACCIDENT", false);
		}
		// Controls come first because the listeners use icon, mDrawerLayout and grdMenu, which are
		// assigned there.
		InitializeControls();
		InitializeListeners();
		IntentFilter filter = new IntentFilter("com.alvetix.iranmobileinsurance.SMSReceived");
		// For ordered broadcasts, a higher priority runs this receiver before receivers with lower
		// priority.
		filter.setPriority(9990);
		registerReceiver(brSMSReceived, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (brSMSReceived != null) {
			unregisterReceiver(brSMSReceived);
		}
	}

	protected void InitializeControls() {
		awesomeFont = Typeface.createFromAsset(this.getAssets(),
				"fontawesome.ttf");
		yekanFont = Typeface.createFromAsset(this.getAssets(), "byekan.ttf");

		menuDrawable = new MaterialMenuDrawable(this, Color.WHITE,
				MaterialMenuDrawable.Stroke.THIN);
		icon = (ImageView) findViewById(R.id.activity_main_icon);
		icon.setImageDrawable(menuDrawable);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_main_drawer);
		// The scrim is fully transparent, so the content behind the open drawer is not dimmed.
		mDrawerLayout.setScrimColor(Color.parseColor("#00FFFFFF"));
		txtCurrentPage = (TextView) this
				.findViewById(R.id.activity_main_txtCurrentPage);
		txtCurrentPage.setTypeface(yekanFont);
		ListView lstDrawer = (ListView) findViewById(R.id.activity_main_right_drawer_list);
		// The four drawer entries get Ids 0 to 3 in list order, matching the positions handled in
		// the click listener below.
		GridMenuItem setting = new GridMenuItem();
		setting.Id = 0;
		setting.Title = "تنظیمات";
		lstDrawerMenuItems.add(setting);

		GridMenuItem mymessages = new GridMenuItem();
		mymessages.Id = 1;
		mymessages.Title = "پیام های شما";
		lstDrawerMenuItems.add(mymessages);

		GridMenuItem aboutus = new GridMenuItem();
		aboutus.Id = 2;
		aboutus.Title = "درباره ما";
		lstDrawerMenuItems.add(aboutus);

		GridMenuItem contactus = new GridMenuItem();
		contactus.Id = 3;
		contactus.Title = "تماس با ما";
		lstDrawerMenuItems.add(contactus);

		ListViewAdapter lstDrawerAdapter = new ListViewAdapter(this,
				lstDrawerMenuItems, R.layout.item_drawer);
		lstDrawerAdapter.setTypeFace(yekanFont);
		lstDrawer.setAdapter(lstDrawerAdapter);
		lstDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					SettingsDialog dlgsettings = new SettingsDialog(
							MainActivity.this);
					dlgsettings.show();
					mDrawerLayout.closeDrawer(Gravity.RIGHT);
				}
				// This entry reuses page selection with menu item index 4. On tablets the item
				// comes from the grid list and on phones from a new Methods.GetMenuItems list, and
				// OnPageSelected moves the pager to that item's Id.
				if (position == 1) {
					if (isTablet) {
						OnPageSelected(gridMenuItems.get(4));
					} else {
						OnPageSelected(Methods.GetMenuItems().get(4));
					}

					mDrawerLayout.closeDrawer(Gravity.RIGHT);
				}
				if (position == 2) {
					AboutUsDialog dlgaboutus = new AboutUsDialog(
							MainActivity.this);
					dlgaboutus.show();
					mDrawerLayout.closeDrawer(Gravity.RIGHT);
				}
				if (position == 3) {
					ContactUsDialog dlgcontactus = new ContactUsDialog(
							MainActivity.this);
					dlgcontactus.show();
					mDrawerLayout.closeDrawer(Gravity.RIGHT);
				}
			}
		});
		// Start grid view initialize
		if (isTablet) {
			// The grid exists only in tablet mode. grdMenu stays null on phones, so every use of
			// it is guarded by isTablet or by gridWidth > 0.
			grdMenu = (GridView) findViewById(R.id.activity_main_grdMenu);
			gridMenuItems = Methods.GetMenuItems();
			ListViewAdapter gridAdapter = new ListViewAdapter(this,
					gridMenuItems, R.layout.item_menu);
			gridAdapter.setTypeFace(yekanFont);
			gridAdapter.setTiltEnabled(true);
			// Runs on every row bind, including recycled views. It shows the notify badge only
			// when NotifyString is non-empty and hides it otherwise.
			gridAdapter.AddRowBindListener(new ListViewAdapter.RowBindCallBack() {

				@Override
				public void OnRowBound(int position, View view) {
					if (gridMenuItems.get(position).NotifyString != null
							&& gridMenuItems.get(position).NotifyString.length() > 0) {
						TextView notify = (TextView) view
								.findViewById(R.id.item_menu_txtNotify);
						if (notify != null) {
							notify.setVisibility(View.VISIBLE);
						}
					} else {
						TextView notify = (TextView) view
								.findViewById(R.id.item_menu_txtNotify);
						if (notify != null) {
							notify.setVisibility(View.GONE);
						}
					}
					// Non-selected cells are set back to gridWidth so a recycled view that was
					// widened loses its extra 30. The selected cell keeps its size, and nothing
					// changes before the first tap sets gridWidth.
					if (position != currentPagePosition && gridWidth > 0) {
						RelativeLayout parent = (RelativeLayout) view
								.findViewById(R.id.item_menu_parent);
						RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) parent
								.getLayoutParams();
						rlParams.width = gridWidth;
						parent.setLayoutParams(rlParams);
					}
				}
			});
			grdMenu.setAdapter(gridAdapter);
			PAGE_COUNT = 11;
		}

		// Stop grid view initialize
		viewPager = (VerticalViewPager) findViewById(R.id.activity_main_pager);
		viewPager.setAdapter(new hFragmentPagerAdapter());
		// Swiping is turned off, so pages change only through setCurrentItem calls in this class.
		viewPager.setSwipable(false);

	}

	protected void InitializeListeners() {
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Away from home the icon works as a back control; on home it opens or closes the
				// right drawer and animates the icon to match.
				if (currentPagePosition != 0) {
					GotoHome();
				} else {
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
						menuDrawable
								.animateIconState(MaterialMenuDrawable.IconState.BURGER);
					} else {
						mDrawerLayout.openDrawer(Gravity.RIGHT);
						menuDrawable.animateIconState(MaterialMenuDrawable.IconState.X);
					}
				}

			}
		});
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int state) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				menuDrawable.animateIconState(MaterialMenuDrawable.IconState.X);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// Away from home the icon must stay X because it then means go home, so it returns
				// to burger only on page 0.
				if (currentPagePosition == 0) {
					menuDrawable.animateIconState(MaterialMenuDrawable.IconState.BURGER);
				}
			}

		});
		if (isTablet) {
			grdMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// The grid position is used directly as the pager position, while
					// OnPageSelected uses the item Id instead.
					viewPager.setCurrentItem(position);
					currentPagePosition = position;
					currentPageTitle = gridMenuItems.get(position).Title;
					txtCurrentPage.setText(currentPageTitle);
					if (position > 0) {
						menuDrawable.animateIconState(MaterialMenuDrawable.IconState.X);
					} else {
						menuDrawable
								.animateIconState(MaterialMenuDrawable.IconState.BURGER);
					}
					// Every visible cell is reset to its base width before the tapped one is
					// widened; this is skipped on the first tap because gridWidth is still 0.
					if (gridWidth > 0) {
						for (int i = 0; i < grdMenu.getChildCount(); i++) {
							RelativeLayout parent = (RelativeLayout) grdMenu
									.getChildAt(i).findViewById(
											R.id.item_menu_parent);
							RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) parent
									.getLayoutParams();
							rlParams.width = gridWidth;
							parent.setLayoutParams(rlParams);
						}
					}
					RelativeLayout parent = (RelativeLayout) view
							.findViewById(R.id.item_menu_parent);
					RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) parent
							.getLayoutParams();
					// The base width is captured before widening, so gridWidth stores the
					// unselected size. Example: a 200-wide cell sets gridWidth to 200 and becomes
					// 230; the next tap resets visible cells to 200 and widens the new one to 230.
					if (gridWidth == 0) {
						gridWidth = rlParams.width;
					}
					rlParams.width = rlParams.width + 30;

					parent.setLayoutParams(rlParams);
				}
			});
		}
	}

	private void GotoWebsite(String url) {
		try {
			// Opens the URL in whatever app handles ACTION_VIEW; if there is none, the exception
			// is only logged and the user sees nothing.
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		// Accident launches open the mobile payment page once: index 2 on tablets, 3 on phones. The
		// page state follows, so Back and the icon return home.
		if (isAccident) {
			isAccident = false;
			// The tablet path sets the page fields inline from gridMenuItems and does not widen
			// the matching grid cell.
			if(isTablet){
				viewPager.setCurrentItem(2);
				currentPagePosition = 2;
				currentPageTitle = gridMenuItems.get(2).Title;
				txtCurrentPage.setText(currentPageTitle);
				menuDrawable.animateIconState(MaterialMenuDrawable.IconState.X);
			}else{
				OnPageSelected(Methods.GetMenuItems().get(2));
			}
			
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("unused")
	private void OnPageSelected(GridMenuItem item) {
		// The item's Id, not its list index, becomes the pager position, so menu Ids must match
		// the adapter's case numbers for the current mode.
		viewPager.setCurrentItem(item.Id);
		currentPagePosition = item.Id;
		currentPageTitle = item.Title;
		menuDrawable.animateIconState(MaterialMenuDrawable.IconState.X);
		txtCurrentPage.setText(currentPageTitle);
	}

	/**
	 * Go to home page.
	 */
	private void GotoHome() {
		// Resets the page state, header and icon together, then restores all visible grid cells to
		// their base width; that loop runs only on tablets once gridWidth is set.
		currentPagePosition = 0;
		currentPageTitle = "";
		menuDrawable.animateIconState(MaterialMenuDrawable.IconState.BURGER);
		txtCurrentPage.setText(currentPageTitle);
		viewPager.setCurrentItem(currentPagePosition);
		if (gridWidth > 0) {
			for (int i = 0; i < grdMenu.getChildCount(); i++) {
				RelativeLayout parent = (RelativeLayout) grdMenu
						.getChildAt(i).findViewById(R.id.item_menu_parent);
				RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) parent
						.getLayoutParams();
				rlParams.width = gridWidth;
				parent.setLayoutParams(rlParams);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves a subpage, then closes the drawer. Only on home with the drawer shut
		// does it fall through to the default, which finishes the activity.
		if (currentPagePosition > 0) {
			GotoHome();
		} else if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Maps pager positions to fragments and keeps each one in an activity field, so SmsReceived
	 * can reach the message and main fragments. There is no MainFragment page on tablets, so each
	 * page there sits one position lower than on phones.
	 */
	public class hFragmentPagerAdapter extends FragmentPagerAdapter {

		public hFragmentPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			if (isTablet) {
				Log.e("Position", "" + position);
				// Tablet cases cover positions 0 to 9. Position 10, still counted by PAGE_COUNT,
				// goes to default and gets a MobilePaymentFragment that is not stored in a field.
				switch (position) {
				case 0:
					if (publicmessages == null) {
						publicmessages = new PublicMessagesFragment();
					}
					return publicmessages;
				case 1:
					if (installment == null) {
						installment = new InstallmentFragment();
					}
					return installment;
				case 2:
					if (mobilePayment == null) {
						mobilePayment = new MobilePaymentFragment();
					}
					return mobilePayment;
				case 3:
					if (mapfragment == null) {
						mapfragment = new MapFragment();
					}
					return mapfragment;
				case 4:
					if (privatemessages == null) {
						privatemessages = new PrivateMessagesFragment();
					}
					return privatemessages;
				case 5:
					if (profile == null) {
						profile = new ProfileFragment();
					}
					return profile;
				case 6:
					if (media == null) {
						media = new MediaFragment();
					}
					return media;
				case 7:
					if (insrate == null) {
						insrate = new InsuranceRateFragment();
					}
					return insrate;
				case 8:
					if (hcpEsalat == null) {
						hcpEsalat = new EsalatFragment();
					}
					return hcpEsalat;
				case 9:
					if (darman == null) {
						darman = new DarmanFragment();
					}
					return darman;
				default:
					return new MobilePaymentFragment();
				}
			} else {
				switch (position) {
				case 0:
					if (main == null) {
						main = new MainFragment();
						// The callback is attached only when the fragment is first created; it
						// routes the phone menu's taps to OnPageSelected.
						main.setOnPageSelected(new MainFragment.IPageSelected() {

							@Override
							public void onPageSelected(GridMenuItem item) {
								OnPageSelected(item);
							}
						});
					}
					// Building the home page also resets the page state to home. gridWidth is 0 on
					// phones, so GotoHome skips the grid loop that would need grdMenu.
					GotoHome();
					return main;
				case 1:
					if (publicmessages == null) {
						publicmessages = new PublicMessagesFragment();
					}
					return publicmessages;
				case 2:
					if (installment == null) {
						installment = new InstallmentFragment();
					}
					return installment;
				case 3:
					if (mobilePayment == null) {
						mobilePayment = new MobilePaymentFragment();
					}
					return mobilePayment;
				case 4:
					if (mapfragment == null) {
						mapfragment = new MapFragment();
					}
					return mapfragment;
				case 5:
					if (privatemessages == null) {
						privatemessages = new PrivateMessagesFragment();
					}
					return privatemessages;
				case 6:
					if (profile == null) {
						profile = new ProfileFragment();
					}
					return profile;
				case 7:
					if (media == null) {
						media = new MediaFragment();
					}
					return media;
				case 8:
					if (insrate == null) {
						insrate = new InsuranceRateFragment();
					}
					return insrate;
				case 9:
					if (hcpEsalat == null) {
						hcpEsalat = new EsalatFragment();
					}
					return hcpEsalat;
				case 10:
					if (darman == null) {
						darman = new DarmanFragment();
					}
					return darman;

				// Not reached while PAGE_COUNT is 11, since the phone cases cover positions 0 to
				// 10.
				default:
					return new MobilePaymentFragment();
				}
			}
		}
	}

}
