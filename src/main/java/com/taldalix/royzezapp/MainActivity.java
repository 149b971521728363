/*
 * Hosts every screen of the shop as a fragment inside one frame, and owns the action bar, the
 * overflow menu and a side drawer holding a three-level category tree. changeFragment pushes each
 * screen onto the back stack. The static FRAGMENT value names the screen in front, and setFragment
 * reads it to decide what back does. Login state lives in the static mUserId, mUserRegId and email
 * fields and is mirrored in the "Login" preferences. A Facebook login goes from the drawer button
 * through RequestData and loadFB, then setMenuAfterLogins reshapes the drawer and menu. onCreate
 * must run setSlideMenu before loadMenu, while mMenu stays null until the platform calls
 * onCreateOptionsMenu.
 */
package com.taldalix.royzezapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.taldalix.controller.AppController;
import com.taldalix.database.DBHelpers;
import com.taldalix.fragment.cart.AddToCartFrgament;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.listing.ListingRecyclerFragment;
import com.taldalix.fragment.myorder.MyOrderFrgament;
import com.taldalix.fragment.notification.NotificationFragment;
import com.taldalix.fragment.other.ContactUsFragment;
import com.taldalix.fragment.other.LoginFragment;
import com.taldalix.fragment.other.MyAccountFragment;
import com.taldalix.fragment.other.OfferFragment;
import com.taldalix.fragment.other.PrivacyFragment;
import com.taldalix.fragment.other.WinterFragment;
import com.taldalix.fragment.searching.SearchingFragment;
import com.taldalix.fragment.tracking.TrackOrderFragment;
import com.taldalix.fragment.wishlist.WishListFragment;
import com.taldalix.loaddata.ProductCart;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.ItemMenu;
import com.taldalix.model.ItemMenu.SubCategory;
import com.taldalix.model.Model;
import com.taldalix.model.Product;
import com.taldalix.zoomimage.ProdcutViewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance is shared through the static mMainActivity and activity fields, which
 * fragments and click handlers use to reach its views and state.
 */
@SuppressLint("ResourceAsColor")
public class MainActivity extends Activity implements OnClickListener {

	/**
	 * Reset to 0, together with mCurrentCatId and mCurrentOfferID, when an OFFER entry is picked
	 * in the drawer.
	 */
	public int mCurrentCatIndex = 0;
	/**
	 * Static, so it survives across fragment instances; menu and click handlers compare it with
	 * the target screen to pop that screen before pushing a new copy, and setFragment switches on
	 * it for back navigation.
	 */
	public static Fragments FRAGMENT = Fragments.FRAGMENT_HOME;
	public FragmentManager mFragmentManager;
	/**
	 * Captured once in onCreate from the resources and not refreshed in onConfigurationChanged.
	 */
	public static Configuration config;
	public ImageLoader mImageLoader;
	public static Context activity;
	public Menu mMenu;
	public String mCatId;
	/**
	 * An empty string means no user is logged in; the wishlist action checks mUserRegId's length
	 * and logout resets all three to empty.
	 */
	public static String mUserId = "", mUserRegId = "", email = "";
	/**
	 * Set back to "0" whenever a leaf category is chosen in the drawer.
	 */
	public String pageorder = "0";
	private SubMenu mSubMenu;
	private FragmentTransaction mFragmentTransaction;
	public static SharedPreferences sharedPreferences;
	public SharedPreferences.Editor mEditor;
	public static SharedPreferences mSharedPreferencesLogin,
			mSharedPreferencesPinCode;
	public SharedPreferences.Editor mEditorPin;
	/**
	 * Product filter values, all reset to "0" by initializeList before a new category listing is
	 * opened.
	 */
	public String mFeature = "0", mColor = "0", mSize = "0", mDiscount = "0",
			mBrandId = "0", mProMinPrice = "0", mProMaxprice = "0";
	public LinearLayoutManager mLinearLayoutManager;
	/**
	 * Scroll state of mLinearLayoutManager, kept between onSaveInstanceState or
	 * onRestoreInstanceState and the next onResume.
	 */
	public Parcelable mParcelableGrid;
	/**
	 * Request code that onActivityResult treats as the return from the Google sign-in flow.
	 */
	private static final int RC_SIGN_IN = 0;
	public boolean mSignInClicked;
	/**
	 * Read by loadMenu to decide whether newly built first- and second-level rows start expanded;
	 * opening or closing the drawer and choosing a leaf item set both back to false.
	 */
	public boolean isFirstViewClick = false;
	public boolean isSecondViewClick = false;
	public boolean mIntentInProgress;
	public DrawerLayout mDrawerLayout = null;
	private LinearLayout mLinearLayout;
	public LinearLayout mDrawerMenu;
	public LinearLayout mLinearListView;
	public ListView mDrawerSimilerProduct = null;
	/**
	 * Index of the top-level drawer row most recently expanded, -1 until one is; the second-level
	 * click handler uses it to find its sibling rows.
	 */
	private int mParentPosition = -1;
	/**
	 * Set to true each time a leaf category is picked from the drawer.
	 */
	public boolean isNewCatSelect = false;
	private LoginButton mTextViewFacebook;
	private TextView mTextViewSignIn, mTextViewHead,mTextViewGmail,
			mTextViewMyProfile;
	public TextView mTextViewCart;
	public ImageView mImageViewHome, mImageViewDrawer;
	public GoogleApiClient mGoogleApiClient;
	public ActionBarDrawerToggle mDrawerToggle;
	public ArrayList<Product> mListProduct = new ArrayList<Product>();
	public EditText mEditTextSearch;
	public static MainActivity mMainActivity;
	public ScrollView mScrollView;
	/**
	 * True after the OFFER drawer entry is used; cleared by the home icon and by picking a leaf
	 * category.
	 */
	public boolean isComeFromOffer = false;
	public CallbackManager callbackManager;
	/**
	 * The same two values are written again when the OFFER drawer entry is chosen.
	 */
	public String mCurrentCatId = "1", mCurrentOfferID = "70";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments take this activity and their data in their constructors, which saved state
		// cannot carry, so a restored activity starts afresh instead of rebuilding them.
		super.onCreate(null);
		// Called before setContentView because the inflated layout contains a Facebook
		// LoginButton, which needs the SDK ready.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_main);
		mLinearLayoutManager = new LinearLayoutManager(MainActivity.this);
		// Collects login results; onActivityResult forwards every result to it so that the
		// callback registered below fires.
		callbackManager = CallbackManager.Factory.create();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Everything after this point sits in one try with an empty catch, so any exception
		// silently skips all later setup steps, including loading the home screen.
		try {
			AppController.getInstance().trackEvent("Home", "Listing", "HOME");

			mFragmentManager = getFragmentManager();
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mImageLoader = AppController.getInstance().getImageLoader();
			// Both static references point at this instance; later code reaches views through
			// mMainActivity rather than this.
			activity = MainActivity.this;
			mMainActivity = this;

			config = getResources().getConfiguration();

			// Must be set before loadMenu, which applies this shared typeface to every drawer row.
			HomeFragment.mTypefaceHeading = Model.getTypefaces("PTN57F.ttf",
					activity);
			mLinearLayout = (LinearLayout) findViewById(R.id.left_drawer);
			mDrawerMenu = (LinearLayout) findViewById(R.id.left_drawer_menu);
			mLinearListView = (LinearLayout) findViewById(R.id.linear_listview);
			mDrawerSimilerProduct = (ListView) findViewById(R.id.list_Similer_product);

			mTextViewSignIn = (TextView) findViewById(R.id.id_drawer_signin);
			mTextViewHead = (TextView) findViewById(R.id.id_drawer_head);
			mTextViewGmail = (TextView) findViewById(R.id.id_drawer_gmail);
			mTextViewMyProfile = (TextView) findViewById(R.id.id_my_profile);
			mTextViewMyProfile.setOnClickListener(this);
			
			mTextViewFacebook = (LoginButton) findViewById(R.id.id_drawer_facebook);
			 mTextViewFacebook.setReadPermissions("public_profile", "email");
			 // The button's own click starts the Facebook flow; the result returns through
			 // onActivityResult into callbackManager and then here. Cancel and error are ignored.
			 mTextViewFacebook.registerCallback(  mMainActivity.callbackManager,
							new FacebookCallback<LoginResult>() {
								
                                    @Override
									public void onSuccess(LoginResult loginResult) {
										
										// With no current token nothing happens and the user stays
										// logged out.
										if (AccessToken.getCurrentAccessToken() == null)
										{
										} else {
											// RequestData reads the current token synchronously
											// while it builds the Graph request, so it must run
											// before the token is cleared on the next lines; the
											// request already holds it when it runs
											// asynchronously.
											RequestData();
											
                                            
                                             // The SDK keeps no session after this; from here on
                                             // the login lives only in the app's own fields and
                                             // preferences set by loadFB.
                                             AccessToken.setCurrentAccessToken(null);
											Profile.setCurrentProfile(null);
											
										}

									}
										
									@Override
									public void onCancel() {
									}

									@Override
									public void onError(FacebookException exception) {
									}
									
								});

			mTextViewFacebook.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		    mTextViewFacebook.setPadding(0,5,0,7);
			mTextViewFacebook.setBackgroundColor(Color.TRANSPARENT);
			mTextViewFacebook.setTextAppearance(mMainActivity, R.style.textsize14);
			mTextViewFacebook.setTextColor(getResources().getColor(R.color.white));
			mTextViewFacebook.setReadPermissions("public_profile", "email");
					
			// Runs on every launch, before anything reads the cart rows that loadFB and
			// onCreateOptionsMenu use.
			DBHelpers mDbHelpers = new DBHelpers(mMainActivity);
			mDbHelpers.onUpgrade(DBHelpers.getInstance(), 1, 2);
			DBHelpers.deleteTable();

			ColorDrawable dr = new ColorDrawable();
			dr.setColor(getResources().getColor(R.color.header_color));
			getActionBar().setBackgroundDrawable(dr);

			// Three preference files: "MainActivity" and "PinCode" are wiped on every launch
			// below, while "Login" is kept, so a returning user is restored in
			// onCreateOptionsMenu.
			sharedPreferences = getSharedPreferences("MainActivity",
					Context.MODE_PRIVATE);
			mSharedPreferencesLogin = getSharedPreferences("Login",
					Context.MODE_PRIVATE);
			mSharedPreferencesPinCode = getSharedPreferences("PinCode",
					Activity.MODE_PRIVATE);
			mEditor = sharedPreferences.edit();
			mEditorPin = mSharedPreferencesPinCode.edit();
			mEditorPin.clear();
			mEditorPin.apply();
			mEditor.clear();
			mEditor.apply();

			// Order matters: the drawer and its toggle must exist before loadMenu fills the
			// category list and before the first fragment is pushed.
			FRAGMENT = Fragments.FRAGMENT_HOME;
			setSlideMenu();
			loadMenu();
			changeFragment(new HomeFragment(mMainActivity));

			mTextViewGmail.setOnClickListener(this);
			mTextViewSignIn.setOnClickListener(this);
			mTextViewFacebook.setOnClickListener(this);

		} catch (Exception mException) {

		}
	}

	/**
	 * Builds a Graph "me" request for the token current at call time and runs it asynchronously.
	 * The callback passes name, email and id to loadFB. A null JSON body does nothing, and a
	 * profile with no email key makes getString throw a JSONException, which is only printed, so
	 * no app login happens.
	 */
	public void RequestData()
    {
          GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),new GraphRequest.GraphJSONObjectCallback() {
                  @Override
                  public void onCompleted(JSONObject object,GraphResponse response) {
                	  
                        JSONObject json = response.getJSONObject();
                        
                        if(json != null){
                        	try {
                                
                                
                                loadFB(APIs.socialloginurl, json.getString("name"), json.getString("email"), json.getString("id"));
                               
                                
                                	} catch (JSONException e) {
							e.printStackTrace();
						}
                
                            
                        }
                  }
            }); 
            Bundle parameters = new Bundle();
            // Only these profile fields are requested; of them, name, email and id are used.
            parameters.putString("fields", "id,name,link,email,picture");
            request.setParameters(parameters);
            request.executeAsync();
    }
	
	/**
	 * Only the layout manager's scroll state is stored; onCreate hands null to super, so fragments
	 * are not restored from this bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mParcelableGrid = mLinearLayoutManager.onSaveInstanceState();
		outState.putParcelable("my", mParcelableGrid);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is applied in onResume rather than here, once the activity is fully running
		// again.
		mParcelableGrid = savedInstanceState.getParcelable("my");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mParcelableGrid != null) {
			mLinearLayoutManager.onRestoreInstanceState(mParcelableGrid);
		}

	}

	/**
	 * Logs the Facebook user into the shop backend with a blocking, non-cancelable dialog and a
	 * Volley POST on the shared request queue. The dialog is dismissed on success, on an unusable
	 * response and on a network error.
	 */
	private void loadFB(String mUrl, final String mName, final String mEmail,
			final String mId) {
		// Splits the display name on single spaces: "Ann Lee Ross" gives firstName "Ann" and
		// last_name "Lee", dropping "Ross"; "Ann" or an empty name has one part and goes whole
		// into firstName with an empty last_name.
		final String[] nameParts = mName.split(" ");
		final ProgressDialog mProgressDialog = new ProgressDialog(
				mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		RequestQueue rq = AppController.getInstance().getRequestQueue();
		StringRequest postReq = new StringRequest(Method.POST, mUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only when Model.checkData(response) is false are the ids read and the
						// login stored; otherwise just the dialog is closed.
						if (!Model.checkData(response)) {
							JSONObject object = Model.getObject(response);
							mUserRegId = Model.getString(object, "UserRegId");
							email = mEmail;
							mUserId = Model.getString(object, "LoginID");
							// Persisting the ids and email under these keys is what lets
							// onCreateOptionsMenu and onRestart restore the login later.
							Editor mEditor = mSharedPreferencesLogin.edit();
							mEditor.putString("id.txt", mUserId);
							mEditor.putString("reg.txt", mUserRegId);
							mEditor.putString("email.txt", email);
							mEditor.apply();

							// Receives the display name rather than an email; with no '@' in it,
							// setMenuAfterLogins uses the whole name as the title.
							mMainActivity.setMenuAfterLogins(mName);
							mMainActivity.unlockToggle();
							Model.ShowToast(mMainActivity, "Login successfull");

							// Cart rows stored on the device are sent to the server before the
							// server cart is requested, so items picked while logged out are not
							// left out.
							int counter = DBHelpers.getdata().size();
							if (counter > 0) {
								new ProductCart(mMainActivity).loadAddCart(
										APIs.cartapiinsert, DBHelpers.getdata());
							}
							new ProductCart(mMainActivity).loadGetCart(
									APIs.cartapiget, DBHelpers.getdata());

						}

						mProgressDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mProgressDialog.dismiss();
						Model.ShowToast(mMainActivity, "Facebook coonection failed");

					}
				}) {
			// Volley calls this to build the form body; the two branches differ only in how first
			// and last name are filled.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				if (nameParts.length >= 2) {
					String[] mTag = { "firstName", "last_name", "emailId",
							"oathId", "It" };
					String[] mValue = { nameParts[0], nameParts[1], mEmail, mId, "f" };
					for (int i = 0; i < mTag.length; i++) {
						params.put(mTag[i], mValue[i]);
					}
				} else {
					String[] mTag = { "firstName", "last_name", "emailId",
							"oathId", "It" };
					String[] mValue = { mName, "", mEmail, mId, "f" };
					for (int i = 0; i < mTag.length; i++) {
						params.put(mTag[i], mValue[i]);
					}
				}

				return params;
			}
		};
		rq.add(postReq);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With a continue interval of 2000 ms, a new start soon after the last stop resumes the
		// same Flurry session instead of opening a new one.
		FlurryAgent.setContinueSessionMillis(2000);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Every call starts a new transaction, replaces the frame's content under the tag "tag" and
	 * adds an entry to the back stack, so each screen costs one back step; callers pop first when
	 * the same screen is already in front.
	 */
	public void changeFragment(Fragment mFragment) {
		mFragmentTransaction = mMainActivity.getFragmentManager()
				.beginTransaction();
		mFragmentTransaction.replace(R.id.mainFrameLayout, mFragment, "tag");
		mFragmentTransaction.addToBackStack(null).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The code assumes a fixed item order in the inflated menu: 0 is hidden here and shown
		// only for the cart screen, 1 is the cart badge, 2 is notifications, and a later item
		// holds the submenu. Any failure is swallowed and the menu is still shown.
		try {
			mMenu = menu;
			
			
			mMenu.getItem(0).setVisible(false);
			mSubMenu = mMenu.getItem(3).getSubMenu();
			// Restores a stored login: the part of the saved email before '@' becomes the menu
			// title; an empty stored email leaves the menu in its logged-out state.
			email = mSharedPreferencesLogin.getString("email.txt", "");
			if (email != null) {
				String[] mEmailParts = email.split("@");
				if (mEmailParts[0].length() > 0)
					setMenuAfterLogins(mEmailParts[0]);
			}
           
			mUserId = mSharedPreferencesLogin.getString("id.txt", "");
			mUserRegId = mSharedPreferencesLogin.getString("reg.txt", "");

			MenuItem alertMenuItem = mMenu.getItem(1);
			mTextViewCart = (TextView) alertMenuItem.getActionView()
					.findViewById(R.id.hotlist_hot);
			// The badge text is replaced only when the local cart has rows; visibility is then
			// decided from the text now shown, so a zero count hides the badge.
			int mTotalCounter = DBHelpers.getAllRecord();
			if (mTotalCounter > 0) {
				mTextViewCart.setText(String.valueOf(mTotalCounter));
			}
			RelativeLayout mRelativeCartLayout = (RelativeLayout) alertMenuItem
					.getActionView().findViewById(R.id.MainRelativeAddtoCart);

			int mCartCounter = Integer.parseInt(mTextViewCart.getText()
					.toString());
			if (mCartCounter == 0) {
				mTextViewCart.setVisibility(View.GONE);
			} else {
				mTextViewCart.setVisibility(View.VISIBLE);
			}

			mRelativeCartLayout.setOnClickListener(this);

			MenuItem mNotifyItem = mMenu.getItem(2);
			ImageView mImageViewNotif = (ImageView) mNotifyItem.getActionView()
					.findViewById(R.id.actionbar_notification);
			mImageViewNotif.setOnClickListener(this);
		} catch (Exception e) {

		}
		return true;
	}

	public void openDrawer() {
		// The drawer views are null if setSlideMenu failed, so the call is skipped instead of
		// throwing.
		if (mDrawerLayout != null && mLinearLayout != null)
			mDrawerLayout.openDrawer(mLinearLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Forwarded first, so Facebook login results reach the callback registered in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, intent);
		
		// For the Google sign-in request code, a cancelled or failed result clears mSignInClicked,
		// and the client is told to connect unless a connection is already under way.
		if (requestCode == RC_SIGN_IN) {
			if (resultCode != RESULT_OK) {
				mSignInClicked = false;
			}
			mIntentInProgress = false;

			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Pass the event to ActionBarDrawerToggle, if it returns
			// true, then it has handled the app icon touch event
			if (mDrawerToggle.onOptionsItemSelected(item)) {
			} else {
				mDrawerLayout.closeDrawer(mLinearLayout);
				// Handle action buttons
				switch (item.getItemId()) {
				case android.R.id.home:
					setFragment();
					break;
				case R.id.action_search:
					// Search mode swaps the home image for the search field and hides menu items 0
					// to 4; setFragment restores them when leaving the searching screen.
					mEditTextSearch.setVisibility(View.VISIBLE);
					mImageViewHome.setVisibility(View.GONE);
					for (int i = 0; i < 5; i++) {
						mMenu.getItem(i).setVisible(false);
					}
					changeFragment(new SearchingFragment(mMainActivity));

					break;
				case R.id.menuaction_download:
					// Assumes the zoom screen is in front; any other fragment makes the cast
					// throw, and the catch hands the item to super.
					ProdcutViewFragment fragment = (ProdcutViewFragment) getFragmentManager()
							.findFragmentById(R.id.mainFrameLayout);
					fragment.storeImage(mMainActivity);

					break;

				case R.id.menuaction_login:
					if (!Model.isNetworkAvailable(mMainActivity)) {
						Model.ShowDialog(mMainActivity);

					} else {
						Model.hideSoftKeyboard(mMainActivity);
						lockToggle();
						MainList();
						// The submenu title is "Login" only while logged out (logout sets it,
						// setMenuAfterLogins replaces it with the user name), so the title picks
						// between the login and account screens.
						if (item.getTitle().toString().equals("Login")) {
							if (FRAGMENT == Fragments.FRAGMENT_LOGIN) {
								mFragmentManager.popBackStack();
							}
							changeFragment(new LoginFragment(this, false));

						} else {
							if (FRAGMENT == Fragments.FRAGMENT_MYACCOUNT) {
								mFragmentManager.popBackStack();
							}
							changeFragment(new MyAccountFragment(this));

						}
					}
					break;

				case R.id.menuaction_myorder:
					Model.hideSoftKeyboard(mMainActivity);

					if (!Model.isNetworkAvailable(mMainActivity)) {
						Model.ShowDialog(mMainActivity);
					} else {
						if (FRAGMENT == Fragments.FRAGMENT_MYORDER) {
							mFragmentManager.popBackStack();
						}
						changeFragment(new MyOrderFrgament(this));

						lockToggle();
						MainList();
					}
					break;
				case R.id.menuaction_trackorder:
					Model.hideSoftKeyboard(mMainActivity);
					lockToggle();
					MainList();
					if (FRAGMENT == Fragments.FRAGMENT_TRACK_ORDER) {
						mFragmentManager.popBackStack();
					}
					changeFragment(new TrackOrderFragment(this, null));
					break;
				case R.id.menuaction_wishlist:
					Model.hideSoftKeyboard(mMainActivity);
					if (!Model.isNetworkAvailable(mMainActivity)) {
						Model.ShowDialog(mMainActivity);
					} else {
						lockToggle();
						MainList();
						// With no registration id the login screen is shown instead, and the
						// method returns at once so the wishlist is not pushed on top of it.
						if (mUserRegId.length() == 0) {
							if (FRAGMENT == Fragments.FRAGMENT_LOGIN) {
								mFragmentManager.popBackStack();
							}
							changeFragment(new LoginFragment(mMainActivity, false));
							return true;
						}
						if (FRAGMENT == Fragments.FRAGMENT_WISHLIST) {
							mFragmentManager.popBackStack();
						}
						changeFragment(new WishListFragment(this));

					}
					break;
				case R.id.menuaction_rateapp:

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri
							.parse("https://play.google.com/store/apps/details?id=com.taldalix.royzezapp"));
					startActivity(i);
					break;
				case R.id.menuaction_invitefriend:
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(
							Intent.EXTRA_TEXT,
							"Hey check this app https://play.google.com/store/apps/details?id=com.taldalix.royzezapp");
					startActivity(Intent.createChooser(intent, "Share via"));
					break;

				case R.id.menuaction_contactus:
					Model.hideSoftKeyboard(mMainActivity);
					lockToggle();
					MainList();
					if (FRAGMENT == Fragments.FRAGMENT_CONTACT_US) {
						mFragmentManager.popBackStack();
					}
					changeFragment(new ContactUsFragment(this));
					break;
				case R.id.menuaction_policies:
					Model.hideSoftKeyboard(mMainActivity);
					lockToggle();
					MainList();
					if (FRAGMENT == Fragments.FRAGMENT_POLICIES) {
						mFragmentManager.popBackStack();
					}
					changeFragment(new PrivacyFragment());
					break;
				case R.id.menuaction_logout:
					Model.hideSoftKeyboard(mMainActivity);
					logout();
					break;
				default:
					return super.onOptionsItemSelected(item);
				}
			}
			return true;
		} catch (Exception e) {
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Signs the user out on the device only: clears the local cart, resets drawer texts and badge,
	 * empties the static ids and the "Login" and "PinCode" preferences, and puts the submenu back
	 * to its "Login" state. Submenu items 1 and 8 are hidden again, matching what
	 * setMenuAfterLogins shows.
	 */
	private void logout() {
		DBHelpers.deleteTable();
		unlockDrawer();
		mEditor.clear();
		mTextViewCart.setText("0");
		mTextViewMyProfile.setVisibility(View.GONE);
		mTextViewFacebook.setVisibility(View.VISIBLE);
		mTextViewCart.setVisibility(View.GONE);
		mTextViewHead.setVisibility(View.VISIBLE);
		mTextViewFacebook.setText(getResources().getString(R.string.facebook_caps));
		mTextViewGmail.setText(getResources().getString(R.string.gmail_caps));

		email = "";
		mUserId = "";
		mUserRegId = "";
		Editor mEditor = mSharedPreferencesLogin.edit();
		mEditor.clear();
		mEditor.apply();
		Editor mEditorPin = mSharedPreferencesPinCode.edit();
		mEditorPin.clear();
		mEditorPin.apply();
		SubMenu mSubMenu = mMenu.getItem(4).getSubMenu();
		mSubMenu.getItem(0).setTitle("Login");
		mSubMenu.getItem(0).setIcon(R.drawable.login);
		mSubMenu.getItem(1).setVisible(false);
		mSubMenu.getItem(8).setVisible(false);
		mTextViewSignIn.setText(getResources().getString(R.string.login_signup));
		// Away from home, the whole back stack is dropped and a fresh home screen pushed, so back
		// cannot return to screens that belonged to the logged-in user.
		if (FRAGMENT != Fragments.FRAGMENT_HOME) {
			mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			changeFragment(new HomeFragment(this));
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Switches the drawer back to the category list and hides the similar-product list that may
	 * occupy the same drawer.
	 */
	public synchronized void MainList() {
		if (mDrawerMenu != null)
			mLinearListView.setVisibility(View.VISIBLE);
		mDrawerSimilerProduct.setVisibility(View.GONE);
		mDrawerMenu.setVisibility(View.VISIBLE);
	}

	@SuppressLint("InflateParams")
	private void setSlideMenu() {
		try {
			// Sets up the drawer, puts a custom view from icon_layout into the action bar (home
			// image, search field, drawer icon), and creates the toggle. The toggle callbacks
			// collapse the category tree state and, only on the home screen, swap the drawer icon
			// between its open and closed images.
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerLayout.setDrawerShadow(R.color.white, Gravity.START);
			mDrawerLayout.setBackgroundColor(Color.WHITE);
			getActionBar().setDisplayOptions(
					ActionBar.DISPLAY_HOME_AS_UP
							| ActionBar.DISPLAY_SHOW_HOME
							| ActionBar.DISPLAY_SHOW_CUSTOM
							| ActionBar.DISPLAY_USE_LOGO);

			LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.icon_layout, null);

			mImageViewHome = (ImageView) v.findViewById(R.id.id_main_homeimg);
			mImageViewHome.setOnClickListener(this);
			mEditTextSearch = (EditText) v.findViewById(R.id.id_main_edittext);
			mImageViewDrawer = (ImageView) v
					.findViewById(R.id.id_main_homedrawer);
			mImageViewDrawer.setOnClickListener(this);
			// From here on, mImageViewDrawer stands in for the standard indicator: lockToggle and
			// unlockToggle change its image, and onClick makes it open the drawer on home and act
			// as back elsewhere.
			getActionBar().setCustomView(v);
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					R.drawable.dot, R.string.none, R.string.none) {
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					isFirstViewClick = false;
					isSecondViewClick = false;
					if (MainActivity.FRAGMENT == Fragments.FRAGMENT_HOME) {
						mImageViewDrawer.setImageResource(R.drawable.arrows);
					}

				}

				@Override
				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);
					isFirstViewClick = false;
					isSecondViewClick = false;
					Model.hideSoftKeyboard(mMainActivity);
					if (MainActivity.FRAGMENT == Fragments.FRAGMENT_HOME) {
						mImageViewDrawer.setImageResource(R.drawable.drawer);
					}

				}
			};

			// Set the drawer toggle as the DrawerListener
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		} catch (Exception mException) {

		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Only the home screen gets a rebuilt category tree; the login menu is then reapplied
			// from the stored email. mMenu is null if the menu was never created, and that
			// exception is swallowed.
			if (MainActivity.FRAGMENT == Fragments.FRAGMENT_HOME) {
				loadMenu();
				MainList();
			}
			mSubMenu = mMenu.getItem(3).getSubMenu();
			String email = mSharedPreferencesLogin.getString("email.txt", "");
			if (email.length() > 0)
				setMenuAfterLogins(email);

		} catch (Exception mException) {

		}
	}

	/**
	 * Puts the drawer and submenu into the logged-in state without loading the cart; otherwise
	 * identical to setMenuAfterLogins. The drawer shows the capitalised part before '@' in full,
	 * while the menu title is cut when longer than 12 characters: a 13-character name becomes its
	 * first 10 characters plus "..", and a 12-character name is kept as is.
	 */
	public void setMenus(String mEmail) {
		mTextViewFacebook.setVisibility(View.GONE);
		mTextViewMyProfile.setVisibility(View.VISIBLE);
		mTextViewHead.setVisibility(View.INVISIBLE);
		mTextViewFacebook.setText(getResources().getString(R.string.my_profile));
		mTextViewGmail.setText(getResources().getString(R.string.logout));
		mSubMenu = mMenu.getItem(4).getSubMenu();
		mSubMenu.getItem(0).setIcon(R.drawable.ic_profile);
		mSubMenu.getItem(1).setVisible(true);
		mSubMenu.getItem(8).setVisible(true);
		String[] mEmailParts = mEmail.split("@");
		String mEmailReplace = Model.FirstLetterCapital(mEmailParts[0]);
		mTextViewSignIn.setText(mEmailReplace);
		if (mEmailReplace.length() > 12)
			mEmailReplace = mEmailReplace.substring(0, 10) + "..";
		mSubMenu.getItem(0).setTitle(mEmailReplace);
	}

	/**
	 * Same logged-in layout as setMenus, then requests the server cart with the local rows;
	 * loadFB, onCreateOptionsMenu and onRestart all go through here.
	 */
	public void setMenuAfterLogins(String mEmail) {
		mTextViewFacebook.setVisibility(View.GONE);
		mTextViewMyProfile.setVisibility(View.VISIBLE);
		mTextViewHead.setVisibility(View.INVISIBLE);
		mTextViewFacebook.setText(getResources().getString(R.string.my_profile));
		mTextViewGmail.setText(getResources().getString(R.string.logout));
		mSubMenu = mMenu.getItem(4).getSubMenu();
		mSubMenu.getItem(0).setIcon(R.drawable.ic_profile);
		mSubMenu.getItem(1).setVisible(true);
		mSubMenu.getItem(8).setVisible(true);
		String[] mEmailParts = mEmail.split("@");
		String mEmailReplace = Model.FirstLetterCapital(mEmailParts[0]);
		mTextViewSignIn.setText(mEmailReplace);
		if (mEmailReplace.length() > 12)
			mEmailReplace = mEmailReplace.substring(0, 10) + "..";
		mSubMenu.getItem(0).setTitle(mEmailReplace);
		new ProductCart(mMainActivity).loadGetCart(APIs.cartapiget,
				DBHelpers.getdata());
	}

	/**
	 * Only changes the custom icon to the back arrow; the drawer itself stays usable. lockDrawer
	 * is the method that actually locks it.
	 */
	public void lockToggle() {
		if (mImageViewDrawer != null)
			mImageViewDrawer.setImageResource(R.drawable.arrows);
	}

	public void unlockToggle() {
		if (mImageViewDrawer != null)
			mImageViewDrawer.setImageResource(R.drawable.drawer);
	}

	public void lockDrawer() {
		// LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and ignores swipes until unlockDrawer is
		// called.
		if (mDrawerLayout != null)
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void unlockDrawer() {
		if (mDrawerLayout != null)
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public void closeDrawer() {
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawers();
	}

	/**
	 * Handles every back step, from the back key, the home-as-up item and the custom drawer icon.
	 * An open search result list on the home screen is simply hidden with no pop. Otherwise the
	 * action bar is restored when leaving search, and the FRAGMENT value picks the step: finish on
	 * home, a full reset to a new home for the search screen, or one pop.
	 */
	public void setFragment() {
		unlockDrawer();
		Model.hideSoftKeyboard(this);
		mDrawerLayout.closeDrawers();
		if (HomeFragment.mListViewSearch != null
				&& HomeFragment.mListViewSearch.getVisibility() == View.VISIBLE) {
			HomeFragment.mLinearLayout.setVisibility(View.VISIBLE);
			HomeFragment.mListViewSearch.setVisibility(View.GONE);
		} else {
			if (FRAGMENT == Fragments.FRAGMENT_SEARCHING) {
				mMainActivity.mEditTextSearch.setVisibility(View.GONE);
				mMainActivity.mImageViewHome.setVisibility(View.VISIBLE);
				// Items 0 to 4 are made visible again except item 3, which stays hidden.
				for (int i = 0; i < 5; i++) {
					if (i == 3) {
						mMainActivity.mMenu.getItem(i).setVisible(false);
					} else {
						mMainActivity.mMenu.getItem(i).setVisible(true);
					}
				}
			}
			switch (FRAGMENT) {
			case FRAGMENT_HOME:
				// Back on home leaves the activity rather than popping, since home is the first
				// entry pushed.
				finish();
				break;
			case FRAGMENT_SEARCH:
				mMainActivity.mFragmentManager.popBackStack(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				changeFragment(new HomeFragment(mMainActivity));
				break;
			case FRAGMENT_LOGIN:
			case FRAGMENT_WINTER_SALE:
			case FRAGMENT_FILTER:
			case FRAGMENT_MYACCOUNT:
			case FRAGMENT_DELIVERY_ADDRESS:
			case FRAGMENT_USER_ADDRESS:
			case FRAGMENT_CHECKOUT_SIGNIN:
			case FRAGMENT_CHECKOUT_CREDIT:
			case FRAGMENT_CHECKOUT_ADDRESS:
			case FRAGMENT_RATING_PRODUCT:
			case FRAGMENT_WALLET:
				mFragmentManager.popBackStack();
				break;
			case FRAGMENT_OFFER:
			case FRAGMENT_WALLET_HISTORY:
			case FRAGMENT_LISTING:
			case FRAGMENT_MYORDER:
			case FRAGMENT_POLICIES:
			case FRAGMENT_WISHLIST:
			case FRAGMENT_ADDTOCART:
			case FRAGMENT_CONTACT_US:
			case FRAGMENT_TRACK_ORDER:
			case FRAGMENT_NOTIFICATION:
			case FRAGMENT_PRODUCTDETAIL:
				// These screens set the back-arrow icon before popping, because the screen
				// underneath is not assumed to be home.
				lockToggle();
				mFragmentManager.popBackStack();
				break;

			case FRAGMENT_PRODUCT_ZOOM:
				mMainActivity.unlockDrawer();
				for (int i = 0; i < 5; i++) {
					if (i == 3) {
						mMainActivity.mMenu.getItem(i).setVisible(false);
					} else {
						mMainActivity.mMenu.getItem(i).setVisible(true);
					}
				}
				mFragmentManager.popBackStack();
				break;
			case FRAGMENT_SEARCHING:
				for (int i = 0; i < 5; i++) {
					if (i == 3) {
						mMainActivity.mMenu.getItem(i).setVisible(false);
					} else {
						mMainActivity.mMenu.getItem(i).setVisible(true);
					}
				}
				mFragmentManager.popBackStack();
				break;
			// Screens not listed here ignore back entirely.
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so the system never pops the stack itself; setFragment
		// is the only back path.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mDrawerLayout.isDrawerOpen(mLinearLayout)) {
				closeDrawer();
			} else {
				setFragment();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called before a new category listing, so filters and products from the previous category are
	 * dropped; it also wipes the "MainActivity" preferences.
	 */
	public void initializeList() {
		mFeature = "0";
		mColor = "0";
		mSize = "0";
		mDiscount = "0";
		mProMaxprice = "0";
		mProMinPrice = "0";
		mBrandId = "0";
		mListProduct = new ArrayList<Product>();
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.apply();
	}

	@Override
	public void onClick(View mView) {
		try {
			// Every click closes the drawer first; any exception in the handlers is swallowed.
			mDrawerLayout.closeDrawers();
			String text = getResources().getString(R.string.login_signup);
			switch (mView.getId()) {
			case R.id.MainRelativeAddtoCart:

				lockToggle();
				MainList();

				// The cart screen is pushed only when it is not already in front, and menu item 0
				// is shown just for it.
				if (FRAGMENT != Fragments.FRAGMENT_ADDTOCART) {
					mMainActivity.mMenu.getItem(0).setVisible(true);
					changeFragment(new AddToCartFrgament(mMainActivity));
				}
				break;

			case R.id.id_drawer_signin:
				String mTextViewString = mTextViewSignIn.getText().toString();
				// The drawer text equals the login_signup string only while logged out, so the
				// text decides between login and account.
				if (mTextViewString.equals(text)) {
					lockToggle();

					if (FRAGMENT == Fragments.FRAGMENT_LOGIN) {
						mFragmentManager.popBackStack();
					}
					changeFragment(new LoginFragment(this, false));
				} else {
					if (FRAGMENT == Fragments.FRAGMENT_MYACCOUNT) {
						mFragmentManager.popBackStack();
					}
					changeFragment(new MyAccountFragment(this));

				}
				break;
			case R.id.id_my_profile:
				if (Model.isNetworkAvailable(mMainActivity)) {
					lockToggle();

					if (FRAGMENT == Fragments.FRAGMENT_MYACCOUNT) {
						mFragmentManager.popBackStack();
					}
					changeFragment(new MyAccountFragment(this));
				} else
					Model.ShowDialog(mMainActivity);
				break;
			case R.id.id_drawer_gmail:
				String mGmailText = mTextViewGmail.getText().toString();
				// The text reads gmail_caps while logged out and the logout string after login, so
				// the same view either starts a Google account sync through a LoginFragment that
				// is never shown or logs out.
				if (mGmailText.equals(getResources().getString(R.string.gmail_caps))) {
					lockToggle();
					LoginFragment mLoginFragment = new LoginFragment(this, false);
					mLoginFragment.syncGoogleAccount();
										
					
				} else {
					logout();
					unlockToggle();
				}
				break;
				
			case R.id.actionbar_notification:
				if (FRAGMENT != Fragments.FRAGMENT_NOTIFICATION) {
					Model.hideSoftKeyboard(mMainActivity);
					if (!Model.isNetworkAvailable(mMainActivity)) {
						Model.ShowDialog(mMainActivity);
					} else {
						lockToggle();
						MainList();

						changeFragment(new NotificationFragment(mMainActivity));
					}
				}
				break;
			case R.id.id_main_homeimg:
				MainList();
				unlockToggle();
				isComeFromOffer = false;
				mMainActivity.mMenu.getItem(0).setVisible(false);
				// Pushes a new home screen on top of the current stack without clearing it.
				changeFragment(new HomeFragment(mMainActivity));
				break;

			case R.id.id_main_homedrawer:
				// While the search field is shown the icon closes search and goes back; otherwise
				// it toggles the drawer on home and acts as back on every other screen.
				if (mEditTextSearch.getVisibility() == View.VISIBLE) {
					mMainActivity.mEditTextSearch.setVisibility(View.GONE);
					mMainActivity.mImageViewHome.setVisibility(View.VISIBLE);
					setFragment();

				} else {
					if (mDrawerLayout.isDrawerOpen(mLinearLayout)) {
						closeDrawer();
					} else {
						if (FRAGMENT == Fragments.FRAGMENT_HOME) {
							if (mDrawerLayout.isDrawerOpen(mLinearLayout)) {
								closeDrawer();
							} else {
								openDrawer();
							}
						} else {
							setFragment();
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception mException) {

		}

	}

	/**
	 * Rebuilds the drawer's category tree from the lists held in SplashActivity; any exception
	 * stops the build and leaves the rows added so far.
	 */
	private void loadMenu() {
		try {
			mLinearListView.removeAllViews();
			mLinearListView.setVisibility(View.VISIBLE);
			final ArrayList<ItemMenu> mParentArrayList = new ArrayList<ItemMenu>();
			int counter = 0;
			int i;
			// Each child string holds a name before its last '_'. mSubChildList is one flat list
			// consumed in order by a running counter across all parents: with two children under
			// parent 0 and one under parent 1, they take entries 0, 1 and 2. Children beyond its
			// size are dropped, and a string with no '_' throws, so nothing is built.
			for (i = 0; i < SplashActivity.mChildList.size(); i++) {
				ArrayList<SubCategory> mChilds = new ArrayList<SubCategory>();
				for (int j = 0; j < SplashActivity.mChildList.get(i).size(); j++) {
					if (counter < SplashActivity.mSubChildList.size()) {
						mChilds.add(new SubCategory(
								SplashActivity.mChildList.get(i).get(j)
										.substring(0, SplashActivity.mChildList.get(i).get(j).lastIndexOf('_')),
								SplashActivity.mSubChildList.get(counter++)));
					}

				}
				mParentArrayList.add(new ItemMenu(SplashActivity.mParentList
						.get(i), mChilds));

			}
			for (i = 0; i < mParentArrayList.size(); i++) {
				final int ii = i;
				View mLinearView = ((LayoutInflater) mMainActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.row_first, null);
				TextView mCategoryName = (TextView) mLinearView
						.findViewById(R.id.textViewName);

				NetworkImageView mImageView = (NetworkImageView) mLinearView
						.findViewById(R.id.iconnn);
				// Icons are matched to parents by position, so mListImage must have an entry for
				// every parent.
				mImageView.setImageUrl(SplashActivity.mListImage.get(i),
						mImageLoader);

				mCategoryName.setTypeface(HomeFragment.mTypefaceHeading);
				LinearLayout mLinearFirstArrow = (LinearLayout) mLinearView
						.findViewById(R.id.linearFirst);
				final ImageView mImageArrowFirst = (ImageView) mLinearView
						.findViewById(R.id.imageFirstArrow);
				final LinearLayout mLinearScrollSecond = (LinearLayout) mLinearView
						.findViewById(R.id.linear_scroll);
				if (!isFirstViewClick) {
					mImageArrowFirst.setBackgroundResource(R.drawable.plus);
					mLinearScrollSecond.setVisibility(View.GONE);
				} else {
					mImageArrowFirst.setBackgroundResource(R.drawable.minsu);
					mLinearScrollSecond.setVisibility(View.VISIBLE);
				}

				// A parent with no subcategories keeps its space but hides the expand icon.
				if (mParentArrayList.get(i).getmSubCategoryList().size() == 0)
					mImageArrowFirst.setVisibility(View.INVISIBLE);
				mLinearFirstArrow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Parents whose names contain these texts open their own screens instead
						// of expanding.
						if (SplashActivity.mParentList.get(ii).contains("OFFER")) {
							isComeFromOffer = true;
							mMainActivity.mCurrentCatId = "1";
							mMainActivity.mCurrentOfferID = "70";
							mMainActivity.mCurrentCatIndex = 0;
							closeDrawer();
							changeFragment(new OfferFragment(mMainActivity));
						} else if (SplashActivity.mParentList.get(ii).contains(
								"End of Year Sale")) {
							closeDrawer();
							changeFragment(new WinterFragment(mMainActivity));
						} else {
							// Accordion behaviour: the tapped row expands if it was collapsed and
							// every other row collapses; tapping an expanded row collapses it.
							// mParentPosition changes only on expand.
							for (int i = 0; i < SplashActivity.mParentList
									.size(); i++) {
								View view = mLinearListView.getChildAt(i);

								LinearLayout mLinearScrollSecond = (LinearLayout) view
										.findViewById(R.id.linear_scroll);
								final ImageView mImageArrowFirst = (ImageView) view
										.findViewById(R.id.imageFirstArrow);
								if (i == ii
										&& mLinearScrollSecond.getVisibility() == View.GONE) {
									mImageArrowFirst
											.setBackgroundResource(R.drawable.minsu);
									mLinearScrollSecond
											.setVisibility(View.VISIBLE);
									mParentPosition = i;

								} else {
									mImageArrowFirst
											.setBackgroundResource(R.drawable.plus);
									mLinearScrollSecond
											.setVisibility(View.GONE);
								}

							}
						}

					}
				});
				String name = mParentArrayList.get(i).getpName();

				mCategoryName.setText(name);
				for (int j = 0; j < mParentArrayList.get(i).getmSubCategoryList()
						.size(); j++) {
					final int jj = j;
					View mLinearView2 = ((LayoutInflater) mMainActivity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.row_second, null);
					TextView mSubItemName = (TextView) mLinearView2
							.findViewById(R.id.textViewTitle);

					mSubItemName.setTypeface(HomeFragment.mTypefaceHeading);

					LinearLayout mLinearSecondArrow = (LinearLayout) mLinearView2
							.findViewById(R.id.linearSecond);
					final ImageView mImageArrowSecond = (ImageView) mLinearView2
							.findViewById(R.id.imageSecondArrow);
					final LinearLayout mLinearScrollThird = (LinearLayout) mLinearView2
							.findViewById(R.id.linear_scroll_third);
					if (!isSecondViewClick) {
						mImageArrowSecond.setBackgroundResource(R.drawable.plus);
						mLinearScrollThird.setVisibility(View.GONE);
					} else {
						mImageArrowSecond
								.setBackgroundResource(R.drawable.minsu);
						mLinearScrollThird.setVisibility(View.VISIBLE);
					}
					mLinearSecondArrow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Works on the children of the parent at mParentPosition; second-level
							// rows are only visible inside an expanded parent, and expanding a
							// parent sets that index.
							for (int j = 0; j < mParentArrayList.get(
									mParentPosition).getmSubCategoryList()
									.size(); j++) {
								LinearLayout mLinearScrollSecond = (LinearLayout) mLinearListView
										.getChildAt(mParentPosition)
										.findViewById(R.id.linear_scroll);
								View views = mLinearScrollSecond.getChildAt(j);
								final ImageView mImageArrowSecond = (ImageView) views
										.findViewById(R.id.imageSecondArrow);
								LinearLayout mLinearScrollThird = (LinearLayout) views
										.findViewById(R.id.linear_scroll_third);
								if (j == jj
										&& mLinearScrollThird.getVisibility() == View.GONE) {
									mImageArrowSecond
											.setBackgroundResource(R.drawable.minsu);
									mLinearScrollThird
											.setVisibility(View.VISIBLE);

								} else {
									mImageArrowSecond
											.setBackgroundResource(R.drawable.plus);
									mLinearScrollThird
											.setVisibility(View.GONE);
								}

							}

						}
					});

					String catName = mParentArrayList.get(i).getmSubCategoryList()
							.get(j).getpSubCatName();

					mSubItemName.setText(catName);
					for (int k = 0; k < mParentArrayList.get(i).getmSubCategoryList()
							.get(j).getmItemListArray().size(); k++) {
						final int kk = k;
						View mLinearView3 = ((LayoutInflater) mMainActivity
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.row_third, null);
						TextView mItemName = (TextView) mLinearView3
								.findViewById(R.id.textViewItemName);
						mItemName.setTypeface(HomeFragment.mTypefaceHeading);
						mItemName.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Choosing a leaf collapses the tree state, replaces a listing
								// already in front rather than stacking it, resets filters and
								// paging, then opens the listing for the item id at the captured
								// positions ii, jj and kk.
								isFirstViewClick = false;
								isSecondViewClick = false;
								mDrawerLayout.closeDrawer(mLinearLayout);
								if (FRAGMENT == Fragments.FRAGMENT_LISTING) {
									mFragmentManager.popBackStack();
								}
								if (Model.isNetworkAvailable(mMainActivity)) {
									isNewCatSelect = true;
									isComeFromOffer=false;
									pageorder="0";
									initializeList();
									mMainActivity.mCatId = mParentArrayList
											.get(ii).getmSubCategoryList().get(jj)
											.getmItemListArray().get(kk)
											.getItemid();
									changeFragment(new ListingRecyclerFragment(
											mMainActivity, mMainActivity.mCatId,
											false, APIs.productlisturl));
									lockToggle();
								} else {
									Model.ShowDialog(mMainActivity);
								}

							}
						});

						String itemName = mParentArrayList.get(i)
								.getmSubCategoryList().get(j).getmItemListArray()
								.get(k).getItemName();

						mItemName.setText(itemName);
						// Rows are nested bottom-up: each third-level row into its second-level
						// container, each second-level row into its parent's container, and each
						// parent into the drawer list.
						mLinearScrollThird.addView(mLinearView3);
					}
					mLinearScrollSecond.addView(mLinearView2);
				}
				mLinearListView.addView(mLinearView);
			}
		} catch (Exception mException) {
		}

	}

}
