/*
 * Checks sign-up and address form fields. The two pattern methods test plain strings, and each
 * field method reads an EditText, shows an error message from the activity's resources and returns
 * whether the text passed. The field methods run their checks in a fixed order (empty, then too
 * short, then pattern or leading digit), and the first check that fails decides the message. When
 * every check passes, the method clears the error with setError(null), so an earlier error does
 * not stay visible after the input is corrected.
 */
package com.taldalix.model;

import android.widget.EditText;

import com.taldalix.royzezapp.MainActivity;
import com.taldalix.royzezapp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Letters and spaces only; * also lets an empty string match, so length checks must come from
	 * the callers.
	 */
	private static final String NAME_PATTERN = "^[A-Z a-z]*$";

	public static boolean validate(String email) {
		// The pattern is compiled on every call; matches() requires the whole string to fit, not
		// just a part of it.
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public static boolean namevalidate(String name) {
		Pattern pattern = Pattern.compile(NAME_PATTERN);
		Matcher matcher = pattern.matcher(name);

		// Rejects a leading space, which the pattern alone allows; " Ann" fails, while "Ann Lee"
		// and "Ann " pass.
		return !name.startsWith(" ") && matcher.matches();
	}

	public static boolean emailValid(final EditText editText,MainActivity mMain) {
		boolean validEmail = false;
		if (editText.getText().toString().length() == 0) {
			editText.setError(mMain.getResources().getString(R.string.signupemailhint));
		} else if (!Validator.validate(editText.getText().toString())) {
			editText.setError(mMain.getResources().getString(R.string.enter_valid_email));
		} else {
			editText.setError(null);
			validEmail = true;
		}
		return validEmail;
	}

	/**
	 * The length check comes before the pattern, so "Al" gets the too-short message even though it
	 * contains only letters.
	 */
	public static boolean lastNameValid(final EditText editText,MainActivity mMain) {
		boolean validLastName = false;
		if (editText.getText().toString().length() == 0) {
			editText.setError(mMain.getResources().getString(R.string.enter_last_name));
		} else if (editText.getText().toString().length() < 3) {
			editText.setError(mMain.getResources().getString(R.string.enter_valid_last_name));
		} else if (!Validator.namevalidate(editText.getText().toString())) {
			editText.setError(mMain.getResources().getString(R.string.alphabets_allow));
		} else {
			editText.setError(null);
			validLastName = true;
		}
		return validLastName;
	}

	public static boolean firstNameValid(final EditText editText,MainActivity mMain) {
		boolean validFirstName = false;
		if (editText.getText().toString().length() == 0) {
			editText.setError(mMain.getResources().getString(R.string.enter_first_name));
		} else if (editText.getText().toString().length() < 3) {
			editText.setError(mMain.getResources().getString(R.string.enter_valid_first_name));
		} else if (!Validator.namevalidate(editText.getText().toString())) {
			editText.setError(mMain.getResources().getString(R.string.alphabets_allow));
		} else {
			editText.setError(null);
			validFirstName = true;
		}
		return validFirstName;
	}

	public static boolean nameValid(final EditText editText,MainActivity mMain) {
		boolean validName = false;
		if (editText.getText().toString().length() == 0) {
			editText.setError(mMain.getResources().getString(R.string.enter_name));
		} else if (editText.getText().toString().length() < 3) {
			editText.setError(mMain.getResources().getString(R.string.enter_valid_name));
		} else if (!Validator.namevalidate(editText.getText().toString())) {
			editText.setError(mMain.getResources().getString(R.string.alphabets_allow));
		} else {
			editText.setError(null);
			validName = true;
		}
		return validName;
	}

	/**
	 * Needs at least 10 characters and a first character other than 0 to 6; an entry of ten
	 * characters that starts with 6 fails, while one that starts with 8 passes this step. Length
	 * has only a lower bound here, and no other characters are examined.
	 */
	public static boolean mobValid(final EditText editText,MainActivity mMain) {
		boolean validMobile = false;
		String mobileno = editText.getText().toString();
		if (editText.getText().toString().length() == 0) {
			editText.setError(mMain.getResources().getString(R.string.enter_mobile));
		} else if (editText.getText().toString().length() < 10) {
			editText.setError(mMain.getResources().getString(R.string.enter_valid_mobileno));
		}
		else if(mobileno.startsWith("0") ||mobileno.startsWith("1")||mobileno.startsWith("2")||mobileno.startsWith("3")||mobileno.startsWith("4")||mobileno.startsWith("5")||mobileno.startsWith("6")){
			editText.setError(mMain.getResources().getString(R.string.enter_valid_mobileno));
		}
		else {
			editText.setError(null);
			validMobile = true;
		}
		return validMobile;
	}

	/**
	 * Passes any text of six or more characters; the content itself is not examined.
	 */
	public static boolean pinCodeValid(final EditText editText,MainActivity mMain) {
		boolean validPin = false;
		if (editText.getText().toString().length() == 0) {
			editText.setError(mMain.getResources().getString(R.string.enter_pincode));
		} else if (editText.getText().toString().length() < 6) {
			editText.setError(mMain.getResources().getString(R.string.enter_valid_pincode));
		} else {
			editText.setError(null);
			validPin = true;
		}
		return validPin;
	}

	public static boolean validPassword(final EditText editText, MainActivity mMainActivity) {
		boolean validPassword = false;
		if (editText.getText().toString().length() == 0) {
			editText.setError(mMainActivity.getResources().getString(R.string.signuppasshint));
		} else if (editText.getText().toString().length() < 6) {
			// This message is a literal string rather than a resource, so it is not translated
			// with the other messages.
			editText.setError("Password must be at least 6 characters");
		} else {
			editText.setError(null);
			validPassword = true;
		}
		return validPassword;
	}

	public static boolean cityValid(final EditText editText, MainActivity mMainActivity) {
		// Starts as valid and is turned false only when the field is empty, so any non-blank or
		// whitespace-only text passes.
		boolean validcity = true;
		if (editText.getText().toString().length() == 0) {
			editText.setError(mMainActivity.getResources().getString(R.string.enter_city_name));
			validcity = false;
		} else {
			editText.setError(null);
		}
		return validcity;
	}

	/**
	 * Same rule as cityValid: only an empty field fails, and it gets the enter_address message.
	 */
	public static boolean addValid(final EditText editText, MainActivity mMainActivity) {
		boolean validadd = true;
		if (editText.getText().toString().length() == 0) {
			editText.setError(mMainActivity.getResources().getString(R.string.enter_address));
			validadd = false;
		} else {
			editText.setError(null);
		}
		return validadd;

	}

}
