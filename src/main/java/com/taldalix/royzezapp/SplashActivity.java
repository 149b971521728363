/*
 * Runs the launch screen: it picks the next screen and, when needed, loads the store configuration
 * and category menu into static fields that other screens read. With no network it opens
 * NetworkActivity. If the static menu lists are already filled, it opens MainActivity at once.
 * Otherwise loadJsonObject fetches the config and stores its URLs and numbers. The menu then comes
 * from the cached menu.txt, or loadJsonArray downloads it and caches it. setData parses the menu
 * into the static lists, and MainActivity opens. Any failed or null response sends the user to
 * NetworkActivity.
 */
package com.taldalix.royzezapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taldalix.controller.AppController;
import com.taldalix.listener.LoadListener;
import com.taldalix.model.APIs;
import com.taldalix.model.FileHandler;
import com.taldalix.model.ItemMenu;
import com.taldalix.model.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own LoadListener: this class calls loadJsonObject and loadJsonArray directly and
 * chains one into the other.
 */
public class SplashActivity extends Activity implements LoadListener {

    /**
     * Parent List
     */
    public static ArrayList<String> mParentList = new ArrayList<>();
    /**
     * Child List
     */
    public static ArrayList<ArrayList<String>> mChildList = new ArrayList<>();
    /**
     * SubChild List
     */
    public static ArrayList<ArrayList<ItemMenu.SubCategory.ItemLists>> mSubChildList = new ArrayList<>();
    /***
     * Image List
     */
    public static ArrayList<String> mListImage = new ArrayList<>();
    /**
     * Filled by loadJsonObject from the config response, with each '#' turned into '/'. They stay
     * null or zero until that response arrives, and other screens read them statically.
     */
    public static String hostLive;
    public static double version;
    public static String paymenturl;
    /**
     * Read from the config keys "proid" and "amount" after "version"; if an earlier key is
     * missing, these keep their previous values.
     */
    public static int mGiftProductMapId;
    public static int mTotalAmount;
    public static String imagePath;
    /**
     * Set in onCreate from the default display and used by getPWidth and getPHeight; both stay 0
     * until a SplashActivity has been created in this process.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;

    /**
     * Only logged here and not used elsewhere in this class.
     */
    private String android_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window feature requests before any content is set, so this must stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_activity);

        android_id = Settings.Secure.getString(
                getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.d("Android Device_id", "" + android_id);

        Display display = getWindowManager().getDefaultDisplay();
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();

        if (Model.isNetworkAvailable(SplashActivity.this)) {
            // The static lists live as long as the process, and setData only appends to them.
            // Skipping the load when they are filled avoids a second download and duplicate menu
            // entries.
            if (mParentList.size() <= 0) {
                loadJsonObject("https://www.shop.example/index.php/api/apihandler/version060/format/json/");
            } else {
                Intent intent = new Intent(getApplicationContext(),
                        MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(getApplicationContext(),
                    NetworkActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Converts a percentage of screen width to pixels; the cast applies to the product before the
     * integer division, e.g. width 1080 and 2.5 give (int)2700.0 / 100 = 27.
     */
    public static int getPWidth(double pwidth) {
        return (int) (mScreenWidth * pwidth) / 100;
    }

    /**
     * Same as getPWidth for height, e.g. 1920 and 2.5 give 4800 / 100 = 48.
     */
    public static int getPHeight(double pheight) {
        return (int) (mScreenHeight * pheight) / 100;
    }

    /**
     * Expects a menu array whose last element carries an "icon" object and whose other elements
     * are category rows. It appends to the static image, parent, child and sub-child lists. Each
     * try block stops at its first exception and keeps whatever was already added.
     */
    private void setData(JSONArray response) {

        try {
            JSONObject image = response.getJSONObject(response.length() - 1)
                    .getJSONObject("icon");
            String result = image.toString().replace(":", "#");
            String mImagePath = "";

            // The bound comes from how many ':' the serialized icon object contains. Pass 0 builds
            // the base path with "hoverimg" swapped for "thumbimg", and each later pass i adds
            // that path plus the value under "cat" + i.
            for (int i = 0; i < result.split("#").length - 2; i++) {
                if (i == 0) {
                    mImagePath = image.getString("path") + "/";
                    mImagePath = mImagePath.replace("hoverimg", "thumbimg");
                } else {
                    mListImage.add(mImagePath + image.get("cat" + i));
                }
            }
        } catch (Exception e) {

        }
        try {
            JSONObject jsonobj;
            // Stops before the last element, because that one holds the icon object rather than a
            // category row.
            for (int i = 0; i < response.length() - 1; i++) {
                jsonobj = response.getJSONObject(i);
                int parentId = jsonobj.getInt("catparentid");
                if (parentId == 0) {
                    mParentList.add(jsonobj.getString("ChildName").trim());
                }

            }
            // Builds one child list per parent, in parent order. It keeps rows whose ParentName
            // matches and whose "products" value is neither "null" nor "0", so a parent with no
            // such rows gets an empty list.
            for (int j = 0; j < mParentList.size(); j++) {
                ArrayList<String> mList = new ArrayList<String>();
                for (int i = 0; i < response.length() - 1; i++) {
                    jsonobj = response.getJSONObject(i);
                    String products = jsonobj.getString("products");
                    if (!products.equals("null") && !products.equals("0")) {
                        if (jsonobj.getString("ParentName").equals(mParentList.get(j))) {
                            // Stored as "name_childid". The sub-child lookup below takes the id after
                            // the last '_', so a child name may contain '_' too.
                            mList.add(jsonobj.getString("ChildName") + "_"
                                    + jsonobj.getString("childid"));
                        }
                    }
                }
                mChildList.add(mList);
            }
            // mSubChildList is flat, with one entry per child in parent-then-child order. For
            // parents with 2 and 3 children, the sub-children of child k=0 of the second parent
            // sit at index 2.
            for (int j = 0; j < mChildList.size(); j++) {
                for (int k = 0; k < mChildList.get(j).size(); k++) {
                    ArrayList<ItemMenu.SubCategory.ItemLists> mLists = new ArrayList<ItemMenu.SubCategory.ItemLists>();
                    for (int i = 0; i < response.length() - 1; i++) {
                        jsonobj = response.getJSONObject(i);
                        String products = jsonobj.getString("products").trim();
                        if (!products.equals("null") && !products.equals("0")) {
                            if (jsonobj.getString("catparentid").equals(mChildList.get(j).get(k).substring(mChildList.get(j).get(k).lastIndexOf('_') + 1))) {
                                mLists.add(new ItemMenu.SubCategory.ItemLists(jsonobj.getString("ChildName"), jsonobj.getString("childid")));
                            }
                        }
                    }
                    mSubChildList.add(mLists);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void loadJsonArray(String url) {
        JsonArrayRequest menus = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // A null body is handled like a network error.
                        if (response == null) {
                            Intent intent = new Intent(getApplicationContext(),
                                    NetworkActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // The raw menu is cached before parsing so that the next launch reads
                            // menu.txt in loadJsonObject and skips this download.
                            FileHandler.write("menu.txt", response.toString(),
                                    SplashActivity.this);
                            setData(Model.getArray(response.toString()));
                            Intent intent = new Intent(getApplicationContext(),
                                    MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(getApplicationContext(),
                        NetworkActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Volley runs the request asynchronously and delivers the listener callbacks later, so
        // onCreate returns before either screen is opened.
        AppController.getInstance().addToRequestQueue(menus);

    }

    @Override
    public void loadJsonObject(String url) {
        // Making a request to url and getting response
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // The server writes '/' as '#' in these URL fields, so each one is restored
                    // before use.
                    hostLive = Model.getString(response, "url");
                    hostLive = hostLive.replace("#", "/");

                    paymenturl = Model.getString(response, "paymenturl");
                    paymenturl = paymenturl.replace("#", "/");

                    imagePath = Model.getString(response, "imagepath");
                    imagePath = imagePath.replace("#", "/");

                    try {
                        // The reads run in order, and the first missing or non-numeric key throws.
                        // The keys after it are skipped, while earlier values are kept.
                        version = response.getDouble("version");
                        mGiftProductMapId = response.getInt("proid");
                        mTotalAmount = response.getInt("amount");
                    } catch (Exception e) {
                    }

                    // A non-empty cached menu means the menu request is skipped completely; only
                    // an empty read leads to the download below.
                    String menuString = FileHandler.read("menu.txt", SplashActivity.this);
                    if (menuString.length() > 0) {
                        menuString = FileHandler.read("menu.txt", SplashActivity.this);
                        setData(Model.getArray(menuString));
                        Intent intent = new Intent(getApplicationContext(),
                                MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Continues the chain: loadJsonArray parses and caches the menu, then
                        // opens MainActivity.
                        loadJsonArray(APIs.headermenu);
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            NetworkActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(getApplicationContext(),
                        NetworkActivity.class);
                startActivity(intent);
                finish();

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    @Override
    public void loadJsonObjects(String url) {

    }

    @Override
    public void loadJsonArrays(String url) {

    }
}
