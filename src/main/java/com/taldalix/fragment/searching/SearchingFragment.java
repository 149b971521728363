/*
 * Runs a search screen on top of the activity's shared search box. The constructor switches the
 * activity's toolbar into search mode, and onCreateView fetches top categories with a Volley JSON
 * array request into the top list. A text watcher on the search box starts a LoadSearch task once
 * the query is longer than two characters. That task POSTs the query and fills four parallel
 * result lists shown through SearchAdapter. The selection methods write the chosen ids and a page
 * order of "0" into the activity, then replace this fragment with a SearchingRecycleList. The
 * watcher is removed in onDestroyView because the search box belongs to the activity.
 */
package com.taldalix.fragment.searching;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.taldalix.controller.AppController;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.searching.adapter.SearchAdapter;
import com.taldalix.fragment.searching.adapter.TopSearchAdapter;
import com.taldalix.model.APIs;
import com.taldalix.model.Fragments;
import com.taldalix.model.Model;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchingFragment extends Fragment {
    private MainActivity mMainActivity;
    private ListView mListViewSearch, mListViewTopSearch;
    /**
     * These four lists are parallel: index i in each describes the same search result, and they
     * are always replaced together.
     */
    private ArrayList<String> mListCatId = new ArrayList<>();
    private ArrayList<String> mListProName = new ArrayList<>();
    private ArrayList<String> mListBrandId = new ArrayList<>();
    private ArrayList<String> mListBrandName = new ArrayList<>();
    /**
     * Parallel top-category lists: the id at index i belongs to the name at index i.
     */
    private ArrayList<String> mListTopCatID = new ArrayList<>();
    private ArrayList<String> mListTopCatName = new ArrayList<>();
    /**
     * Kept so onDestroyView can remove exactly this watcher from the activity's search box.
     */
    private TextWatcher mTextWatcher;

    public SearchingFragment(MainActivity activity) {
        mMainActivity = activity;
        mMainActivity.mEditTextSearch.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewHome.setVisibility(View.GONE);
        mMainActivity.mImageViewDrawer.setImageResource(R.drawable.arrows);
        mMainActivity.lockDrawer();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mViewRoot = inflater.inflate(R.layout.search_activity, container, false);

        // Records on the activity, in a static field, which screen is now showing.
        MainActivity.FRAGMENT = Fragments.FRAGMENT_SEARCHING;

        mMainActivity.mEditTextSearch.setTypeface(HomeFragment.mTypefaceHeading);
        // The box is cleared before the watcher below is attached, so this reset does not trigger
        // a search.
        mMainActivity.mEditTextSearch.setText("");
        mMainActivity.mEditTextSearch.requestFocus();

        mListViewSearch = (ListView) mViewRoot.findViewById(R.id.id_search_listview);
        mListViewTopSearch = (ListView) mViewRoot.findViewById(R.id.id_searchtop_listview);

        // One watcher is added per created view and removed in onDestroyView, so only one is
        // attached at a time.
        mMainActivity.mEditTextSearch.addTextChangedListener(mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = mMainActivity.mEditTextSearch.getText().toString();
                // Three characters is the minimum: "abc" (length 3) starts a search, while "ab"
                // (length 2) takes the else branch and empties the results.
                if (value.length() > 2) {
                    if (Model.isNetworkAvailable(mMainActivity)) {
                        mListViewSearch.setVisibility(View.GONE);
                        mListViewTopSearch.setVisibility(View.VISIBLE);
                        // Each qualifying edit starts a new task; onPostExecute re-checks the box
                        // length, so a reply that lands after the text was shortened to two
                        // characters is dropped.
                        new LoadSearch().execute();
                    } else {
                        Model.ShowDialog(mMainActivity);
                    }
                } else {
                    // Fresh empty lists replace the old ones rather than clearing them, so an
                    // adapter still holding the old lists is left unchanged.
                    mListCatId = new ArrayList<>();
                    mListProName = new ArrayList<>();
                    mListBrandId = new ArrayList<>();
                    mListBrandName = new ArrayList<>();
                    mListViewSearch.setVisibility(View.GONE);
                    mListViewTopSearch.setVisibility(View.VISIBLE);
                    // The adapter gets the empty lists, so the hidden search list has no rows.
                    mListViewSearch.setAdapter(new SearchAdapter(mMainActivity, SearchingFragment.this, mListProName, mListBrandName));
                }
            }
        });
        loadTopSearch("https://www.shop.example/webapp/search/data_onclick");
        return mViewRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The activity's search box outlives this view, so the watcher added in onCreateView goes.
        mMainActivity.mEditTextSearch.removeTextChangedListener(mTextWatcher);
    }


    private void loadTopSearch(String url) {
        // The dialog stays up until the request finishes; both the success and error listeners
        // dismiss it.
        final ProgressDialog mProgressDialog = new ProgressDialog(mMainActivity, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Please wait..");
        mProgressDialog.show();
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    // Rows are appended to the top-category fields without clearing them first.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = Model.getObject(response, i);
                        mListTopCatID.add(Model.getString(object, "catid"));
                        mListTopCatName.add(Model.getString(object, "CatName"));
                    }
                    // The top list is shown and the search list hidden once the categories arrive.
                    mListViewTopSearch.setAdapter(new TopSearchAdapter(mMainActivity, SearchingFragment.this, mListTopCatID, mListTopCatName));
                    mListViewTopSearch.setVisibility(View.VISIBLE);
                    mListViewSearch.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
        // The request runs asynchronously on the app-wide Volley queue, so this method returns
        // before either listener fires.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * position indexes the top-category lists filled by loadTopSearch; the page order resets to
     * "0" so listing starts from the first page.
     */
    public void selectTopClick(int position) {
        // The activity's list state is reset before the new category and page order are set.
        mMainActivity.initializeList();
        mMainActivity.unlockDrawer();
        // The position must be in range of the top-category lists filled by loadTopSearch.
        String id = mListTopCatID.get(position);
        Model.hideSoftKeyboard(mMainActivity);
        // The new-category flag and id are set on the activity before changeFragment, so the
        // listing fragment created next finds them in place.
        mMainActivity.isNewCatSelect = true;
        mMainActivity.mCatId = id;
        mMainActivity.pageorder = "0";
        mMainActivity.changeFragment(new SearchingRecycleList(mMainActivity, mMainActivity.mCatId, false, APIs.searchListingurl));
    }

    /**
     * position indexes the search lists; the brand id is recorded only when the pick is not a
     * product, otherwise the previous mBrandId stays.
     */
    public void selectClick(int position, boolean isPro) {
        mMainActivity.initializeList();
        if (!isPro) {
            // The brand id comes from the same index as the category id, relying on the lists
            // staying parallel.
            mMainActivity.mBrandId = mListBrandId.get(position);
        }
        mMainActivity.unlockDrawer();
        // For search results this list holds each product's "id" field, which is passed on as the
        // category id.
        String id = mListCatId.get(position);
        Model.hideSoftKeyboard(mMainActivity);
        mMainActivity.isNewCatSelect = true;
        mMainActivity.mCatId = id;
        mMainActivity.pageorder = "0";
        mMainActivity.changeFragment(new SearchingRecycleList(mMainActivity, mMainActivity.mCatId, false, APIs.searchListingurl));
    }

    private class LoadSearch extends AsyncTask<String, String, String> {
        /**
         * Captured on the UI thread in onPreExecute so doInBackground never touches the EditText.
         */
        private String value;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            value = mMainActivity.mEditTextSearch.getText().toString();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Tags and values pair by index: getval carries the query text and act_mode is
            // "product".
            String[] tag = {"getval", "act_mode"};
            String[] values = {value, "product"};
            return Model.POST(APIs.search, tag, values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a response that passes Model.checkData's negated test and has at least 22
            // characters, and arrives while the box still holds more than two characters, is
            // parsed; any other reply leaves both lists and their visibility untouched.
            if (!Model.checkData(s) && s.length() >= 22 && mMainActivity.mEditTextSearch.getText().length() > 2) {
                JSONObject object = Model.getObject(s);
                try {
                    // New lists are built rather than cleared, so the adapter currently shown
                    // keeps its own lists until the new one replaces it.
                    mListCatId = new ArrayList<>();
                    mListProName = new ArrayList<>();
                    mListBrandId = new ArrayList<>();
                    mListBrandName = new ArrayList<>();
                    // The iterator stays null when the reply does not parse into an object, which
                    // leaves all four lists empty.
                    Iterator<?> iter = null;
                    if (object != null) {
                        iter = object.keys();
                    }
                    if (iter != null) {
                        // Each top-level key maps to a JSON string holding one product; entries
                        // that fail to parse into an object or lack one of the four fields are
                        // skipped, which keeps all four lists the same length.
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            JSONObject product = Model.getObject(object.getString(key));
                            if (product != null && product.has("id") && product.has("name")
                                    && product.has("brandid") && product.has("brandname")) {
                                mListCatId.add(product.getString("id"));
                                // Product names are trimmed of surrounding whitespace, while brand
                                // names have every space removed, so "Big Brand" becomes
                                // "BigBrand".
                                mListProName.add(product.getString("name").trim());
                                mListBrandId.add(product.getString("brandid"));
                                mListBrandName.add(product.getString("brandname").replace(" ", ""));
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Reached even when parsing threw, so the results list shows whatever was added
                // before the exception, possibly nothing.
                mListViewSearch.setVisibility(View.VISIBLE);
                mListViewTopSearch.setVisibility(View.GONE);
                mListViewSearch.setAdapter(new SearchAdapter(mMainActivity, SearchingFragment.this, mListProName, mListBrandName));
            }
        }
    }
}
