/*
 * Shows ten collapsible policy sections, each a button above a text view. A button tap goes
 * through onClick to setIcon with the section index. setIcon scrolls the page, toggles that
 * section, closes all the others and swaps the plus and minus icons. Opening a section reads its
 * raw resource through readText and renders it as HTML. onStart and onStop open and close a Flurry
 * session around the fragment's visible lifetime.
 */
package com.taldalix.fragment.other;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.model.Fragments;
import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;
import com.taldalix.royzezapp.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PrivacyFragment extends Fragment implements OnClickListener {

    /**
     * mButton[i] and mTextViews[i] form one section, and the same index picks the raw resource in
     * readText.
     */
    private Button[] mButton = new Button[10];
    private ScrollView mScrollView;
    private TextView[] mTextViews = new TextView[10];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mViewRoot = inflater.inflate(R.layout.privacy_policy, container, false);
        MainActivity.FRAGMENT = Fragments.FRAGMENT_POLICIES;
        TextView mTextViewHeading = (TextView) mViewRoot.findViewById(R.id.PolicyHeadingTextView);
        // The heading and every button take the typeface held in HomeFragment's static field.
        mTextViewHeading.setTypeface(HomeFragment.mTypefaceHeading);
        mScrollView = (ScrollView) mViewRoot.findViewById(R.id.id_policy_scroll);
        mButton[0] = (Button) mViewRoot.findViewById(R.id.button1);
        mButton[1] = (Button) mViewRoot.findViewById(R.id.button2);
        mButton[2] = (Button) mViewRoot.findViewById(R.id.button3);
        mButton[3] = (Button) mViewRoot.findViewById(R.id.button4);
        mButton[4] = (Button) mViewRoot.findViewById(R.id.button5);
        mButton[5] = (Button) mViewRoot.findViewById(R.id.button6);
        mButton[6] = (Button) mViewRoot.findViewById(R.id.button7);
        mButton[7] = (Button) mViewRoot.findViewById(R.id.button8);
        mButton[8] = (Button) mViewRoot.findViewById(R.id.button9);
        mButton[9] = (Button) mViewRoot.findViewById(R.id.button10);
        for (Button button : mButton) {
	        button.setTypeface(HomeFragment.mTypefaceHeading);
        }
        mTextViews[0] = (TextView) mViewRoot.findViewById(R.id.text1);
        mTextViews[1] = (TextView) mViewRoot.findViewById(R.id.text2);
        mTextViews[2] = (TextView) mViewRoot.findViewById(R.id.text3);
        mTextViews[3] = (TextView) mViewRoot.findViewById(R.id.text4);
        mTextViews[4] = (TextView) mViewRoot.findViewById(R.id.text5);
        mTextViews[5] = (TextView) mViewRoot.findViewById(R.id.text6);
        mTextViews[6] = (TextView) mViewRoot.findViewById(R.id.text7);
        mTextViews[7] = (TextView) mViewRoot.findViewById(R.id.text8);
        mTextViews[8] = (TextView) mViewRoot.findViewById(R.id.text9);
        mTextViews[9] = (TextView) mViewRoot.findViewById(R.id.text10);
	    for (Button button : mButton) {
		    button.setOnClickListener(this);
	    }
        return mViewRoot;
    }

	// Flurry analytics session
	@Override
	public void onStart() {
		super.onStart();
		// Sets the continue-session window to 2000 ms, then starts the session for the host
		// activity; onStop ends it.
		FlurryAgent.setContinueSessionMillis(2000);
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");

	}

	// Flurry analytics session
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

    /**
     * Maps index 0 to 9 to a raw resource and copies it byte by byte into memory. toString decodes
     * the bytes with the platform default charset. Any exception is swallowed and the bytes read
     * so far are returned.
     */
    protected CharSequence readText(int i) {
        InputStream inputStream = null;
        switch (i) {
            case 0:
                inputStream = getResources().openRawResource(R.raw.information);
                break;
	        case 1:
                inputStream = getResources().openRawResource(R.raw.sharedprsnl);
		        break;
	        case 2:
                inputStream = getResources().openRawResource(R.raw.thirdpartywebsites);
		        break;
	        case 3:
		        inputStream = getResources().openRawResource(R.raw.security);
		        break;
	        case 4:
		        inputStream = getResources().openRawResource(R.raw.disclosure);
		        break;
	        case 5:
		        inputStream = getResources().openRawResource(R.raw.userdiscretion);
		        break;
	        case 6:
		        inputStream = getResources().openRawResource(R.raw.generalprovision);
		        break;
	        case 7:
		        inputStream = getResources().openRawResource(R.raw.contact);
		        break;
	        case 8:
		        inputStream = getResources().openRawResource(R.raw.refunds);
		        break;
	        case 9:
		        inputStream = getResources().openRawResource(R.raw.cancellations);
		        break;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int nextByte;
        try {
            nextByte = 0;
            if (inputStream != null) {
                nextByte = inputStream.read();
            }

            // If inputStream is null, nextByte stays 0 and this loop never ends; the stream is
            // non-null for every i from 0 to 9.
            while (nextByte != -1) {
	            byteArrayOutputStream.write(nextByte);
	            if (inputStream != null) {
                    nextByte = inputStream.read();
                }
            }
	        inputStream.close();
        } catch (Exception e) {
        }
        return byteArrayOutputStream.toString();
    }

	/**
	 * Each button id maps to its section index, from 0 for button1 up to 9 for button10.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button1:
				setIcon(0);
				break;
			case R.id.button2:
				setIcon(1);
				break;
			case R.id.button3:
				setIcon(2);
				break;
			case R.id.button4:
				setIcon(3);
				break;
			case R.id.button5:
				setIcon(4);
				break;
			case R.id.button6:
				setIcon(5);
				break;
			case R.id.button7:
				setIcon(6);
				break;
			case R.id.button8:
				setIcon(7);
				break;
			case R.id.button9:
				setIcon(8);
				break;
			case R.id.button10:
				setIcon(9);
				break;
			default:
				break;
		}
	}

    private void setIcon(int i) {
        // Scrolls to (i + 1) steps of SplashActivity.getPHeight(5.0), whatever the section
        // heights, so index 2 scrolls three steps.
        mScrollView.setScrollY(SplashActivity.getPHeight(5.0) * (i + 1));

        // A visible section closes and gets the plus icon. A closed one opens with the minus icon
        // and reads its text again through readText, so nothing is cached between openings.
        if (mTextViews[i].getVisibility() == View.VISIBLE) {
            mTextViews[i].setVisibility(View.GONE);
	        Drawable mDrawable = getResources().getDrawable(R.drawable.ic_plus);
            mButton[i].setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null);
        } else {
            mTextViews[i].setVisibility(View.VISIBLE);
	        mTextViews[i].setText(Html.fromHtml(String.valueOf(readText(i))));
	        Drawable mDrawable = getResources().getDrawable(R.drawable.ic_minus);
            mButton[i].setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null);
        }
        // Closes every other section, so at most one is open after each tap. Example: with section
        // 1 open, a tap on section 3 opens it and closes section 1.
        for (int j = 0; j < mButton.length; j++) {
            if (j != i) {
                mTextViews[j].setVisibility(View.GONE);
	            Drawable drawable = getResources().getDrawable(R.drawable.ic_plus);
                mButton[j].setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only requests a collection, which the runtime may ignore.
        System.gc();
    }
}
