package com.valrilin.app.util;

import android.widget.EditText;

import java.util.regex.Pattern;

public class Validation {

	// Regular Expression
	// you can change the expression based on your need

	private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * This matches one or more characters from the Arabic blocks. Pattern.matches needs the whole
	 * input to match, so any other character fails.
	 */
	private static final String ALFANUMARIC_REGEX = "[\u0600-\u06FF\u0750-\u077F\uFB50-\uFDFF\uFE70-\uFEFF]+";
	/**
	 * The empty string matches too, but a required field is first rejected as empty by hasText.
	 */
	private static final String NUMARIC_REGEX = "^[0-9]*$";
	// your msg error

	private static final String EMAIL_MSG = "برجاء ادخال بريد اليكترونى صحيح";
	private static final String REQUIRED_MSG = "مطلوب";

	
	// call this method when you need to check email validation
	public static boolean isEmailAddress(EditText editText, boolean required) {
		// An empty required field gets the same message as a badly formed address.
		return isValid(editText, EMAIL_REGEX, EMAIL_MSG, required,"برجاء ادخال بريد اليكترونى صحيح");
	}

	// call this method when you need to check alpha numeric validation
	public static boolean isAlfaNumaric(EditText editText, String message, boolean required) {
		return isValid(editText, ALFANUMARIC_REGEX, message, required);
	}

	// call this method when you need to check number validation
	public static boolean isNumaric(EditText editText, String message, boolean required) {
		return isValid(editText, NUMARIC_REGEX, message, required);
	}

	// true if the field holds a number between min and max, both inclusive
	public static boolean isWithinRage(EditText editText, int min, int max) {
		boolean valid = false;
		if (hasText(editText)) {
			// Non-digit text and values beyond int range are not numbers within the range and give
			// false. Empty or blank text is caught earlier by hasText and gives false.
			try {
				int number = Integer.parseInt(editText.getText().toString().trim());
				valid = (number >= min) && (number <= max);
			} catch (NumberFormatException e) {
			}
			
		}
		return valid;
	}

	// true if the text length is between min and max, both inclusive; otherwise shows the message
	public static boolean isLengthWithinRage(EditText editText, String message, int min, int max) {
		// The length is taken from the untrimmed text, so surrounding spaces count.
		int number = editText.getText().toString().length();
		boolean valid = (number >= min) && (number <= max);
		if (!valid) {
			editText.setError(message);
		}
		return valid;
	}

	public static boolean areEqual(EditText editText, EditText otherEditText, String message) {
		// The comparison is exact, untrimmed and case-sensitive. The error is shown on the second
		// field.
		boolean valid = editText.getText().toString().equals(otherEditText.getText().toString());
		if (!valid) {
			otherEditText.setError(message);
		}
		return valid;
	}

	// return true if the input field is valid, based on the parameter passed
	public static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {
		boolean valid = false;
		String text = editText.getText().toString().trim();
		editText.setError(null);
		// check the flag required
		if (!required || hasText(editText)){
			// if the flag true and the validation expretion not match, show massage error
			if (required && !Pattern.matches(regex, text)){
				editText.setError(errMsg);
			}else{
				valid = true;
			}
		}
		return valid;
		
	}

	// return true if the input field is valid, based on the parameter passed
	public static boolean isValid(EditText editText, String regex, String errMsg, boolean required, String errMsgReq) {
		boolean valid = false;
		String text = editText.getText().toString().trim();
		editText.setError(null);
		// check the flag required
		if (!required || hasText(editText, errMsgReq)){
			// if the flag true and the validation expretion not match, show massage error
			if (required && !Pattern.matches(regex, text)){
				editText.setError(errMsg);
			}else{
				valid = true;
			}
		}
		return valid;
		
	}

	// check the length of the field if is more than 0, that mean is not empty
	public static boolean hasText(EditText editText) {
		String text = editText.getText().toString().trim();
		// Any earlier error is cleared first. Whitespace-only input counts as empty.
		editText.setError(null);
		// check the length of the field if is more than 0, that mean is not empty
		if (text.length() == 0) {
			editText.setError(REQUIRED_MSG);
			return false;
		}
		return true;
	}

	// check the length of the field if is more than 0, that mean is not empty
	public static boolean hasText(EditText editText, String errMsg) {
		String text = editText.getText().toString().trim();
		editText.setError(null);
		// check the length of the field if is more than 0, that mean is not empty
		if (text.length() == 0) {
			editText.setError(errMsg);
			return false;
		}
		return true;
	}

}
