/*
 * Static helpers shared across the app: blocking HTTP GET and JSON POST calls that return the
 * whole response body as one string; lenient JSON accessors that return null, 0 or an empty object
 * instead of throwing; and small Android UI utilities for the keyboard, field errors, a network
 * dialog and toasts. A body from POST or getJSONStringData can be screened with checkData, parsed
 * with getObject or getArray, then read with getString, getInt and similar getters. The class
 * holds no mutable state, and each network call builds its own client.
 */
package com.taldalix.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The InflateParams suppression covers ShowDialog, which inflates its layout with a null parent;
 * every member of the class is static.
 */
@SuppressLint("InflateParams")
public class Model {
    /**
     * Public file-name constants, so any code that reads or writes these files can use one shared
     * spelling.
     */
    public static final String FILE_MENU = "menu.txt";
    public static final String FILE_USER_ID = "id.txt";
    public static final String FILE_USER_PIN = "PIN.txt";
    public static final String FILE_EMAIL = "email.txt";
    public static final String FILE_USER_REG_ID = "reg.txt";

    /**
     * Builds count characters, each drawn independently from a 60-symbol pool: 10 digits, 25
     * lowercase letters without l and 25 uppercase letters without I. Repeats are possible, and a
     * count of 0 or less gives an empty string. For example, getRandom(6) returns six such
     * symbols.
     */
    public static String getRandom(int count) {
        String rand = "", str = "0123456789"
                + "abcdefghijkmnopqrstuvwxyz"
                + "ABCDEFGHJKLMNOPQRSTUVWXYZ";
        char[] ch = str.toCharArray();
        Random random = new Random();
        for (int i = 0; i < count; i++)
            rand += ch[random.nextInt(str.length())];
        return rand;
    }

    /**
     * Returns true when the response looks unusable: it is empty, or it contains any listed
     * marker, matched case-sensitively anywhere in the text. An empty string from a failed POST
     * therefore gives true, and so does a valid JSON body with the word error in one of its
     * values. A null response throws NullPointerException at the first contains call.
     */
    public static boolean checkData(String response) {
        boolean result = false;
        if (response.contains("Some") || response.contains("error") || response.length() == 0 || response.contains("html") || response.contains("Could not connect")) {
            result = true;
        }
        return result;
    }

    /**
     * Splits on single spaces, trims each piece and upper-cases its first character, then joins
     * the pieces with single spaces and trims the ends. For example, "hello  world" splits into
     * hello, an empty piece and world, which gives "Hello  World" with the double space kept.
     */
    public static String FirstLetterCapital(String strs) {
        String str = strs;
        StringBuilder res = new StringBuilder();
        String[] strArr = str.split(" ");
        for (String aStrArr : strArr) {
            char[] stringArray = aStrArr.trim().toCharArray();
            if (stringArray.length > 0) {
                stringArray[0] = Character.toUpperCase(stringArray[0]);
            }
            str = new String(stringArray);
            res.append(str).append(" ");
        }
        return res.toString().trim();
    }

    /**
     * Returns false without calling the input method when no view has focus, because the window
     * token comes from the focused view. Otherwise it returns what hideSoftInputFromWindow
     * reports, using flags 0.
     */
    public static boolean hideSoftKeyboard(Activity context) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        View focus = context.getCurrentFocus();
        if (focus == null) {
            return false;
        }
        return inputMethodManager.hideSoftInputFromWindow(
                focus.getWindowToken(), 0);
    }

    /**
     * Marks the field focusable, then sets its error text; a null msg clears any error already
     * shown.
     */
    public static void setError(String msg, EditText mEditText) {
        mEditText.setFocusable(true);
        mEditText.setError(msg);
    }

    /**
     * Puts each tag[i] and value[i] pair into one JSON object, sends it as the body with JSON
     * Accept and Content-type headers, and returns the response body. value needs at least
     * tag.length entries, and a repeated tag keeps its last value. Any exception is swallowed and
     * the method returns whatever was read so far, usually an empty string, which checkData
     * reports as unusable.
     */
    public static String POST(String url, String[] tag, String[] value) {
        InputStream inputStream;
        StringBuilder builder = new StringBuilder();
        HttpResponse httpResponse;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < tag.length; i++) {
                jsonObject.put(tag[i], value[i]);
            }
            StringEntity se = new StringEntity(jsonObject.toString());
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line;
            // readLine drops line terminators, so a multi-line body comes back joined into one
            // line.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
        }
        return builder.toString();
    }

    /**
     * Starts the task with no arguments and waits in get() for its result, so the calling thread
     * blocks until the task finishes. If execute or get throws, the placeholder already in s is
     * returned. An AsyncTask can run only once, so passing a task that has already started also
     * ends in that placeholder.
     */
    public static String getAsyString(AsyncTask<String, String, String> task) {
        String s = "LOlipop" ;
        try {
            Log.d("getAsyString","");
            s = task.execute().get();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Returns null when the key is missing or the object is null, so callers must check for null
     * before using the result.
     */
    public static String getString(JSONObject jObject, String title) {
        String s = null;
        try {
            s = jObject.getString(title);
        } catch (Exception ignored) {
        }
        return s;
    }

    /**
     * GET counterpart of POST: it reads the body the same way and returns an empty string, or a
     * partial body, on any failure.
     */
    public static String getJSONStringData(String url) {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    content));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
        }
        return builder.toString();
    }

    /**
     * Returns an empty JSONObject instead of null when the key is missing or holds no object, so
     * chained getters still have something to query. getObject returns null in the same cases.
     */
    public static JSONObject getJsonObject(JSONObject jObject, String title) {
        JSONObject jsonObject;
        try {
            jsonObject = jObject.getJSONObject(title);
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Only JSONException is caught: a missing key prints a stack trace and returns null, but a
     * null object throws NullPointerException to the caller. getArray(JSONObject, String) catches
     * everything silently.
     */
    public static JSONArray getArrays(JSONObject object, String key) {
        JSONArray jsonArray = null;
        try {
            jsonArray = object.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * A missing or non-numeric value gives 0, which cannot be told apart from a stored 0.
     */
    public static int getInt(JSONObject jObject, String title) {
        int i = 0;
        try {
            i = jObject.getInt(title);
        } catch (Exception ignored) {
        }
        return i;
    }

    /**
     * Reads the value as a double and narrows it to float; for example, 4.5 stays 4.5, and a
     * missing key gives 0.
     */
    public static float getFloat(JSONObject jObject, String title) {
        float i = 0;
        try {
            i = (float) jObject.getDouble(title);
        } catch (Exception ignored) {
        }
        return i;
    }

    /**
     * Parses text in the form year-month-day hours:minutes:seconds, then returns the first 16
     * characters of Date.toString(): weekday, month name, day of month and hours:minutes. Text
     * that does not parse is returned unchanged, and a null input returns null.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dates = format.parse(date);
            if (String.valueOf(dates).length() > 16) {
                date = String.valueOf(dates).substring(0, 16);
            } else {
                date = dates.toString();
            }
        } catch (Exception ignored) {
        }
        return date;
    }

    /**
     * Returns null for malformed or null text, so callers must check for null before reading
     * fields.
     */
    public static JSONObject getObject(String json) {
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (Exception ignored) {
        }
        return object;
    }

    /**
     * Returns null when the index is out of range or the element is not an object.
     */
    public static JSONObject getObject(JSONArray jSon, int index) {
        JSONObject object = null;
        try {
            object = jSon.getJSONObject(index);
        } catch (Exception ignored) {
        }
        return object;
    }

    /**
     * Loads the font file from the assets/font folder; a missing file makes createFromAsset throw.
     */
    public static Typeface getTypefaces(String ttfName, Context activity) {
        return Typeface.createFromAsset(activity.getAssets(), "font/" + ttfName);
    }

    /**
     * Returns null for malformed or null text.
     */
    public static JSONArray getArray(String json) {
        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (Exception ignored) {
        }
        return array;
    }

    /**
     * Shows a title-less dialog built from layout_networkdialog, with its width set from
     * SplashActivity.getPWidth(83.33). The heading uses whatever typeface
     * HomeFragment.mTypefaceHeading holds at call time. The dialog closes on its OK view, on back,
     * or on a touch outside it.
     */
    public static void ShowDialog(Activity mMainActivity) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.width = SplashActivity.getPWidth(83.33);
        final Dialog networkDialog = new Dialog(mMainActivity);
        networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        networkDialog.setCancelable(true);
        networkDialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) mMainActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_networkdialog, null);
        TextView mhead = (TextView) layout.findViewById(R.id.id_network_head);
        mhead.setTypeface(HomeFragment.mTypefaceHeading);
        TextView mTextView = (TextView) layout.findViewById(R.id.id_network_ok);

        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                networkDialog.dismiss();
            }
        });
        // The same params go on the view and into setContentView, so the dialog content keeps the
        // computed width.
        layout.setLayoutParams(param);
        networkDialog.setContentView(layout, param);
        networkDialog.show();
    }

    /**
     * True only when there is an active network and it reports itself connected; with no active
     * network the result is false.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows the message for Toast.LENGTH_LONG.
     */
    public static void ShowToast(Context activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Same lookup as getArrays, but every exception, including a null object, is swallowed
     * silently and gives null.
     */
    public static JSONArray getArray(JSONObject object, String tag) {
        JSONArray array = null;
        try {
            array = object.getJSONArray(tag);
        } catch (Exception ignored) {
        }
        return array;
    }

    /**
     * Treats any nonzero value as true; for example, 2 gives true and 0 gives false.
     */
    public static boolean getBoolean(int value) {
        return value != 0;
    }
}
