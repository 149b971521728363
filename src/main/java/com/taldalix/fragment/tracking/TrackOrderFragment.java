/*
 * Looks up an order by id and email, then shows its line items in a list with a shipping-address
 * footer. Two POST requests run in sequence: loadJsonArray checks that the typed id and email
 * match an order, and on a count of 1 it stores the id in ordid and starts loadJsonObject, which
 * fetches the details for ordid. When the fragment is built with a non-null id, the id entry is
 * hidden and the details request starts straight from setLayout, skipping the check. One
 * non-cancelable progress dialog is shown at the start of each request and dismissed in its
 * callbacks.
 */
package com.taldalix.fragment.tracking;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.tracking.adapter.TrackingAdapter;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.model.Track;
import com.taldalix.model.Validator;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackOrderFragment extends Fragment implements LoadListener {

    private View mViewRoot;
    private TextView mTextViewTrack;
    private ListView mListViewTrack;
    private EditText mEditTextOrderID, mEditTextOrderEmail;
    /**
     * Holds the current address footer on the list, null until detail first runs; it is kept so a
     * later load can remove it before adding another.
     */
    private LinearLayout mLinearLayout;
    private ProgressDialog mProgressDialog;
    /**
     * null means no id was passed in and the user must type one. Otherwise it is the id sent by
     * loadJsonObject, and a successful check overwrites it with the typed id.
     */
    private String ordid = "";
    private MainActivity mMainActivity;

    public TrackOrderFragment(MainActivity mMainActivity, String ordid) {
        this.mMainActivity = mMainActivity;
        this.mMainActivity.lockToggle();
        this.ordid = ordid;
        // Built here rather than in onCreateView so both request methods can show it; it is
        // non-cancelable, so the user waits for each response.
        mProgressDialog = new ProgressDialog(mMainActivity, AlertDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.trackorder_fragment, container, false);
        // Marks this screen as current in the static MainActivity.FRAGMENT before the layout is
        // built.
        MainActivity.FRAGMENT = Fragments.FRAGMENT_TRACK_ORDER;
        setLayout();
        AppController.getInstance().trackEvent("Track Order", "Track Order", "Track Order Page");
        return mViewRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A session resumed within 2000 ms of the onEndSession call in onStop continues the same
        // Flurry session rather than starting a new one.
        FlurryAgent.setContinueSessionMillis(2000);
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    private void setLayout() {
        ((TextView) mViewRoot.findViewById(R.id.id_track_heading)).setTypeface(HomeFragment.mTypefaceHeading);
        ((TextView) mViewRoot.findViewById(R.id.id_track_orderdetailhead)).setTypeface(HomeFragment.mTypefaceHeading);
        final LinearLayout mLinearLayoutOrdID = (LinearLayout) mViewRoot.findViewById(R.id.id_track_lout);
        mEditTextOrderID = (EditText) mViewRoot.findViewById(R.id.id_track_orderidedt);
        mEditTextOrderEmail = (EditText) mViewRoot.findViewById(R.id.id_track_orderemail);
        mTextViewTrack = (TextView) mViewRoot.findViewById(R.id.id_track_trackbtn);
        mListViewTrack = (ListView) mViewRoot.findViewById(R.id.id_track_listview);
        // Stays hidden until a details response with data makes it visible.
        mListViewTrack.setVisibility(View.GONE);

        mTextViewTrack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTextViewTrack.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mTextViewTrack.setAlpha(1.0f);
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires after the dim-on-press feedback.
                return false;
            }
        });

        // When an id is passed in, the id row is hidden and the details request runs at once,
        // without the id-and-email check that the button path makes.
        if (ordid != null) {
            mLinearLayoutOrdID.setVisibility(View.GONE);
            mEditTextOrderID.setText(ordid);
            loadJsonObject(APIs.trackorderurl);
        }

        // When a global email is known, the field is hidden but still filled, because the click
        // handler validates the email through this field even when it is hidden.
        if (MainActivity.email.length() > 0) {
            mEditTextOrderEmail.setVisibility(View.GONE);
            mEditTextOrderEmail.setText(MainActivity.email);
        } else {
            mEditTextOrderEmail.setVisibility(View.VISIBLE);
        }


        mTextViewTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderid = mEditTextOrderID.getText().toString();
                // The email is checked first, and order id errors show only when it passes. Ids
                // shorter than 8 characters, for example 7, are rejected locally and no request is
                // sent.
                if (Validator.emailValid(mEditTextOrderEmail, mMainActivity)) {
                    if (orderid.length() == 0) {
                        mEditTextOrderID.setError("Enter order id");
                    } else if (orderid.length() < 8) {
                        mEditTextOrderID.setError("Enter valid order id");
                    } else {
                        // Clears any earlier error before the check request starts.
                        mEditTextOrderID.setError(null);
                        Model.hideSoftKeyboard(mMainActivity);
                        loadJsonArray(APIs.trackunique);
                    }
                }
            }
        });

    }

    @Override
    public void loadJsonArray(String url) {
        mProgressDialog.show();
        RequestQueue rq = AppController.getInstance().getRequestQueue();
        StringRequest postReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d("arrraaaaay", "" + response);
                        // Dismissed before chaining, because loadJsonObject shows the same dialog
                        // again.
                        mProgressDialog.dismiss();
                        // When Model.checkData returns true, the response goes to the error toasts
                        // without being parsed.
                        if (!Model.checkData(response)) {
                            // Only a countid of exactly 1 counts as a match; 0 or any other value
                            // shows the invalid toast.
                            if (Model.getInt(Model.getObject(response), "countid") == 1) {
                                // ordid must be set before loadJsonObject is called, because its
                                // getParams reads this field when Volley builds the request body.
                                ordid = mEditTextOrderID.getText().toString();
                                loadJsonObject(APIs.trackorderurl);
                            } else {
                                // The toast mentions the email as well only when the user had to
                                // type it, that is, when no global email is set.
                                if (MainActivity.email.length() == 0) {
                                    Model.ShowToast(mMainActivity, "Invalid email and orderid");
                                } else {
                                    Model.ShowToast(mMainActivity, "Invalid orderid");
                                }
                            }
                        } else {
                            if (MainActivity.email.length() == 0) {
                                Model.ShowToast(mMainActivity, "Invalid email and orderid");
                            } else {
                                Model.ShowToast(mMainActivity, "Invalid orderid");
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                        if (MainActivity.email.length() == 0) {
                            Model.ShowToast(mMainActivity, "Invalid email and orderid");
                        } else {
                            Model.ShowToast(mMainActivity, "Invalid orderid");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String email, orderid;
                // The typed email is sent only when MainActivity.email is empty, matching which
                // field setLayout showed.
                if (MainActivity.email.length() == 0) {
                    email = mEditTextOrderEmail.getText().toString();
                } else {
                    email = MainActivity.email;
                }
                orderid = mEditTextOrderID.getText().toString();

                // Parallel arrays: tag[i] is the key for value[i], giving ordnum set to the typed
                // id and email set to the chosen email.
                String[] tag = new String[]{"ordnum", "email"};
                String[] value = new String[]{orderid, email};
                for (int i = 0; i < tag.length; i++) {
                    params.put(tag[i], value[i]);
                }
                return params;
            }
        };
        rq.add(postReq);
    }

    @Override
    public void loadJsonObject(String url) {
        mProgressDialog.show();
        RequestQueue rq = AppController.getInstance().getRequestQueue();
        StringRequest postReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Responses flagged by Model.checkData, or shorter than 100 characters,
                        // are treated as no order. The list gets an empty adapter and the old
                        // footer is removed, so no stale details stay on screen.
                        if (Model.checkData(response) || response.length() < 100) {
                            Model.ShowToast(mMainActivity, "Order id not exist");
                            TrackingAdapter adapter = new TrackingAdapter(mMainActivity,
                                    HomeFragment.mTypefaceHeading, new ArrayList<Track>());
                            mListViewTrack.setAdapter(adapter);
                            if (mLinearLayout != null) {
                                mListViewTrack.removeFooterView(mLinearLayout);
                            }
                        } else {
                            mListViewTrack.setVisibility(View.VISIBLE);
                            List<Track> mListTrack = new ArrayList<>();
                            Log.d("trackkkkkkkkkk", "" + response);
                            JSONObject mJsonObject = Model.getObject(response);
                            JSONArray mJsonArray = Model.getArray(mJsonObject, "order");

                            // An empty or missing order array leaves the previous adapter and
                            // footer in place, even though the list was already made visible
                            // above.
                            if (mJsonArray != null && mJsonArray.length() > 0) {
                                // Shipping data is taken from the first element only; each element
                                // below is one line item.
                                JSONObject object = Model.getObject(mJsonArray, 0);
                                // address
                                String name = Model.getString(object, "ShippingName");
                                // For City "Pune" and Pin "411001" this yields "Pune - 411001". It
                                // becomes the fifth address line, after contact number, email,
                                // shipping address and state, with country last.
                                String city = Model.getString(object, "City")+" - "
                                        + Model.getString(object, "Pin");
                                String address = Model.getString(object, "ContactNo")+"\n"
                                        +Model.getString(object, "Email")+"\n"
                                        +Model.getString(object, "ShippingAddress")+"\n"
                                        +Model.getString(object, "State")+"\n"
                                        +city+"\n"
                                        +Model.getString(object, "Country");

                                // Removing the previous footer first keeps repeated searches from
                                // stacking address blocks.
                                if (mLinearLayout != null) {
                                    mListViewTrack.removeFooterView(mLinearLayout);
                                }
                                // The footer is added before the new adapter is set below.
                                detail(name, address);

                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    object = Model.getObject(mJsonArray, i);
                                    Track track = new Track();
                                    track.setProImage(SplashActivity.imagePath
                                            +Model.getString(object, "image"));
                                    track.setProName(Model.getString(object, "ProName"));
                                    track.setProPrice(Model.getInt(object, "FinalPrice"));
                                    track.setOrderID(Model.getString(object, "OrderNumber"));
                                    track.setOrderDate(Model.getString(object, "OrderDate"));
                                    track.setModifyDate(Model.getString(object, "ModifiedOn"));
                                    track.setShipingStatus(Model.getString(object, "ShippingStatus"));
                                    track.setLogisticName(Model.getString(object, "logisticname"));
                                    track.setAWBNumber(Model.getInt(object, "AwbNo"));
                                    track.setOnProcessStatus(Model.getString(object, "onpstatus"));
                                    track.setDispatchStatus(Model.getString(object, "disstatus"));
                                    track.setInTransitStatus(Model.getString(object, "instatus"));
                                    track.setDeliveryStatus(Model.getString(object, "delistatus"));
                                    track.setCancelStatus(Model.getString(object, "cancelstatus"));
                                    // A missing status array leaves the Track's status list unset;
                                    // an empty one gives an empty list.
                                    JSONArray array = Model.getArray(object, "status");
                                    if (array != null) {
                                        List<String> mListStatus = new ArrayList<String>();
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject obj = Model.getObject(array, j);
                                            // Entries keep the server's order, one ShipStatus
                                            // string each.
                                            mListStatus.add(Model.getString(obj, "ShipStatus"));
                                        }
                                        track.setStatus(mListStatus);
                                    }
                                    track.setPaymentMode(Model.getString(object, "PaymentMode"));
                                    track.setProQty(Model.getInt(object, "OrdQty"));

                                    mListTrack.add(track);
                                }
                                // Replaces any earlier adapter, so a second search shows only the
                                // new order's items.
                                TrackingAdapter adapter = new TrackingAdapter(mMainActivity, HomeFragment.mTypefaceHeading, mListTrack);
                                mListViewTrack.setAdapter(adapter);
                            }
                        }

                        // Both branches of the success path reach this dismiss; the error listener
                        // dismisses on its own.
                        mProgressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                        if (MainActivity.email.length() == 0) {
                            Model.ShowToast(mMainActivity, "Invalid email and orderid");
                        } else {
                            Model.ShowToast(mMainActivity, "Invalid orderid");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String[] tag = new String[]{"act_mode", "orderid"};
                // act_mode is fixed to orddetails; orderid is ordid as it stands when Volley reads
                // the params.
                String[] value = new String[]{"orddetails", ordid};
                for (int i = 0; i < tag.length; i++) {
                    params.put(tag[i], value[i]);
                }
                return params;
            }
        };
        rq.add(postReq);
    }

    /**
     * Part of LoadListener; this fragment sends no request through these two methods and leaves
     * them empty.
     */
    @Override
    public void loadJsonObjects(String url) {
    }

    @Override
    public void loadJsonArrays(String url) {
    }

    /**
     * Builds the address footer: the capitalised name in the 16 style on top and the multi-line
     * address in the 12 style beneath, inside a bordered vertical layout. It stores the layout in
     * mLinearLayout so the next load can remove it, and callers must remove any previous footer
     * first or the list shows two.
     */
    public void detail(String name, String address) {

        mLinearLayout = new LinearLayout(mMainActivity);
        mLinearLayout.setBackgroundResource(R.drawable.layout_borderbg);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView mTextViewName = new TextView(mMainActivity);
        mTextViewName.setTextAppearance(mMainActivity, R.style.textsize16);
        mTextViewName.setText(nameCaps(name));
        // Padding values come from SplashActivity.getPWidth and getPHeight. The address view uses
        // the same sides with no top padding, so it sits right under the name.
        mTextViewName.setPadding(SplashActivity.getPWidth(2.16),
                SplashActivity.getPHeight(1.25), SplashActivity.getPWidth(2.16),
                SplashActivity.getPHeight(1.25));
        TextView mTextViewAdd = new TextView(mMainActivity);
        mTextViewAdd.setTextAppearance(mMainActivity, R.style.textsize12);
        mTextViewAdd.setText(address);
        mTextViewAdd.setPadding(SplashActivity.getPWidth(2.16),
                0, SplashActivity.getPWidth(2.16),
                SplashActivity.getPHeight(1.25));

        mLinearLayout.addView(mTextViewName);
        mLinearLayout.addView(mTextViewAdd);
        mListViewTrack.addFooterView(mLinearLayout);
    }

    /**
     * Splits on single spaces, upper-cases the first character of each word, leaves the rest as
     * is, then joins the words with one space. For "aB  cd" the split gives "aB", "" and "cd"; the
     * empty word is skipped and the result is "AB Cd".
     */
    private String nameCaps(String name) {
        StringBuilder res = new StringBuilder();
        String[] strArr = name.split(" ");
        for (String str : strArr) {
            char[] stringArray = str.trim().toCharArray();
            // consecutive spaces produce empty words
            if (stringArray.length == 0) {
                continue;
            }
            stringArray[0] = Character.toUpperCase(stringArray[0]);
            str = new String(stringArray);
            res.append(str).append(" ");
        }
        // trim drops the trailing space added after the last word.
        return res.toString().trim();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the VM to collect garbage after the fragment is destroyed; the VM may do
        // nothing.
        System.gc();
    }
}
