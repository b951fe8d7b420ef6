package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralvenia.spotlight.jalise.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class StringUtil {
	protected static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	protected static DateFormat dateFormat = null;
	protected static DateFormat timeFormat = null;
	
	private static final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
	
	
	/**
	 * Null sorts before any string and two nulls compare equal, so the result is usable as a
	 * comparator over lists that hold nulls.
	 */
	public static int compareStrings(final String s1, final String s2, final boolean caseInsensitive) {
		final boolean isNull1 = null == s1;
		final boolean isNull2 = null == s2;
		
		if (isNull1 ^ isNull2) {
			return isNull1 ? -1 : 1;
		} else if (isNull1 && isNull2) {
			return 0;
		} else {
			return caseInsensitive ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
		}
	}
	
	/**
	 * Zero becomes an empty string; every other value, negatives included, is printed as is.
	 */
	public static String intToNonZeroString(final int count) {
		return count != 0 ? String.valueOf(count) : "";
	}
	
	/**
	 * Picks the singular or plural part of a "singular::plural" string resource
	 * and replaces its XX placeholder with the given value.
	 */
	public static String getQuantityString(final Context context, final int resId, final long data) {
		// The resource must contain "::" when data is above 1, or split[1] is out of bounds.
		final String[] split = context.getString(resId).split("::");
		// Zero and negative values take the singular part, e.g. "XX minute::XX minutes" with 0
		// gives "0 minute".
		final String result = (data<=1) ?  split[0] : split[1];
		return result.replace("XX",String.valueOf(data));
	}
	
	public static boolean hasValue(CharSequence s) {
        // Whitespace-only text and the literal text "null" count as having no value.
        return !TextUtils.isEmpty(s) && s.toString().trim().length() > 0 && !"null".equals(s.toString().trim());
    }
	
	
	/**
	 * An empty argument list gives true; the loop stops at the first missing value.
	 */
	public static boolean allHaveValue(CharSequence... values) {
		boolean result = true;
		for(CharSequence v : values) {
			result &= hasValue(v);
			if (!result) {
				break;
			}
		}
		
		return result;
	}
	
    public static String formatDateTime(Context context, long epochSeconds) {
    	// The shared formats are created lazily and DateFormat instances are not thread-safe, so
    	// creation and use happen under the class lock.
    	synchronized (StringUtil.class) {
	    	String result = "";
			try {
	    		if (dateFormat == null) {
	    			dateFormat = android.text.format.DateFormat.getDateFormat(context);
				}
				if (timeFormat == null) {
					timeFormat = android.text.format.DateFormat.getTimeFormat(context);
				}
			
	    		// Date takes milliseconds, so the argument is read as milliseconds since the
	    		// epoch.
	    		Date d = new Date(epochSeconds);
	    		result = dateFormat.format(d) + " " + timeFormat.format(d);
			} catch(Exception e) {
				// Use our formatter
				try {
					// Falls back to the fixed pattern; if that also fails the result stays an
					// empty string.
					result = dateTimeFormat.format(new Date(epochSeconds));
				} catch (Exception e1) {
				}
			}
			
			return result;
    	}
    }
    
    public static String formatDateTimeString(Context context, String epochSeconds) {
    	synchronized (StringUtil.class) {
    		// Unparsable input becomes 0 and is formatted as the epoch start.
    		return formatDateTime(context, parseLongSafe(epochSeconds));
    	}
    }
   
    public static String toStringOrNull(Object value) {
    	return value == null ? null : value.toString();
    }
    
    /**
     * Returns an empty string if the value has no content, otherwise the value itself
     */
    public static String emptyIfBlank(String value) {
    	if (!hasValue(value)) {
    		return "";
    	} else {
    		return value;
    	}
    }

    
    /**
     * Removes separators from a number string (common separator is a space, a comma, and a dash)
     * @param valueWithSeparators - String value. If null, null is returned
     * @param includeDashes - If <code>true</code> also minus <code>-</code> characters will be removed
     */
    public static String removeSeparators(String valueWithSeparators, boolean includeDashes) {
    	// Null is passed through unchanged.
    	String result = valueWithSeparators;
    	if (valueWithSeparators != null) {
    		result = result.replace(" ", "");
    		result = result.replace(",", "");
    		if (includeDashes) {
    			result = result.replace("-", "");
    		}
    	}
    	
    	return result;
    }
   
    public static String capitalizeWords(String text, char[] delimiters) {
		// A null array means whitespace delimits words; an empty array returns the text unchanged.
		int delimLen = (delimiters == null ? -1 : delimiters.length);
		if (text == null || text.length() == 0 || delimLen == 0) {
			return text;
		}
		int strLen = text.length();
		StringBuffer buffer = new StringBuffer(strLen);
		boolean capitalizeNext = true;
		
		for (int i = 0; i < strLen; i++) {
			char ch = text.charAt(i);
			
			// Only the first character after a delimiter is title-cased, e.g. "hello world-x" with
			// ' ' and '-' gives "Hello World-X".
			if (isCharInArray(ch, delimiters)) {
				buffer.append(ch);
				capitalizeNext = true;
			} else if (capitalizeNext) {
				buffer.append(Character.toTitleCase(ch));
				capitalizeNext = false;
			} else {
				buffer.append(ch);
			}
		}	
		
		return buffer.toString();
	}
    
    public static String capitalizeLower(String text, char[] delimiters) {
    	if (text == null || text.length() == 0) {
    		return text;
    	} else {
    		// Lowercasing first means only word starts end up upper case, e.g. "hELLO" gives
    		// "Hello".
    		return capitalizeWords(text.toLowerCase(), delimiters);
    	}
	}
	
	private static boolean isCharInArray(char ch, char[] arr) {
		// whitespace as default
		if (arr != null) {
			for (char c : arr) {
				if (ch == c) {
					return true;
				}
			}
			
			return false;
		} else{
			return Character.isWhitespace(ch);
		}
	}
    
	public static String join(String separator, String... parts) {
		StringBuilder result = new StringBuilder(512);
		for(String part : parts) {
			// The separator goes only between non-blank parts, so join(", ", "a", "", "b") gives
			// "a, b".
			if (hasValue(result) && hasValue(part)) {
				result.append(separator);
			}
			result.append(emptyIfBlank(part));
		}
		return result.toString();
	}
	
    public static String joinWithComma(String... parts) {
    	return join(", ", parts);
    }
    
    /**
     * "abcdefg" with chunkSize 3 gives ["abc", "def", "g"]; empty data gives an empty list.
     */
    public static List<String> splitIntoChunks(String data, int chunkSize) {
    	int startIndex = 0;
    	ArrayList<String> result = new ArrayList<String>();
    	int unsplitLength = data.length();
    	
    	while(unsplitLength != 0) {
    		int endIndex;
    		
    		if (unsplitLength >= chunkSize) {
    			endIndex = startIndex + chunkSize;
    			unsplitLength -= chunkSize;
    		} else {
    			endIndex = data.length();
    			data.substring(startIndex, endIndex);
    			unsplitLength = 0;
    		}
		
    		result.add(data.substring(startIndex, endIndex));
    		startIndex = endIndex;
    	}
    	
    	return result;
    }
    
    /**
     * The next format call rebuilds the formats from the context it is given.
     */
    public static synchronized void clearFormats() {
        dateFormat = null;
        timeFormat = null;
    }
    
    public static boolean phoneNumbersMatch(final String phoneNum1, final String phoneNum2) {
        try {
            // Any error from the comparison is reported as "no match".
            return PhoneNumberUtils.compare(phoneNum1, phoneNum2);
        } catch (Throwable e) {
            return false;
        }
    }
    
    public static String nullToEmpty(String value) {
    	if (value == null) {
    		return "";
    	} else {
    		return value;
    	}
    }
    
    /**
     * Returns a string without innocuous symbols
     * @param number - Input to clean. May be null
     * @return - The clean string or the original null string if input was null
     */
    public static String stripPunctuation(final String number) {
    	if (number != null) {
			// Digits and '+' are kept, e.g. "+1 (555) 010-2000" becomes "+15550102000"; \p{C}
			// drops control and format characters, \p{Pd} other dashes, \p{Z} all space
			// separators.
			return number.replace("-", "")
						.replace("(", "")
						.replace(")", "")
						.replace("/", "")
						.replace(".", "")
						.replaceAll("\\p{C}", "")
						.replaceAll("\\p{Pd}", "")
						.replaceAll("\\p{Z}", "");
		}
		return number;
    }
    
    public static String toTitleCase(String value) {
    	return capitalizeLower(value, null);
    }
    
    public static long parseLongSafe(String data) {
    	long result = 0;
    	
    	try {
    		// Null or non-numeric input gives 0, and "1-234" parses as 1234 because punctuation is
    		// stripped first.
    		result = Long.parseLong(stripPunctuation(data));
		} catch (Exception e) {
		}
    	
    	return result;
    }
    
    /**
	 * Verifies if a string is numeric
	 * @param value Input string
	 * @return <code>true</code> if numeric <code>false</code> otherwise
	 */
	public static boolean isNumeric(String value) {
		boolean result = false;
		try {
			// Null input fails here and returns false; '+' is dropped wherever it occurs, so "1+2"
			// counts as numeric.
			Long.parseLong(stripPunctuation(value).replace("+", ""));
			result = true;
		} catch (Exception e) {
		}
		
		return result;
	}
    
    /**
     * Replaces a single + prefix with 00 when no digit precedes it and at least six digits follow it.
     *
     * @param number Number to format
     * @return The normalized number or the original one if it could not be normalized
     */
    public static String normalizeInternationalPrefix(String number) {
    	String result = null;
    	
    	if (number != null) {
	        // The returned value is the stripped form even when no prefix is replaced.
	        result = stripPunctuation(number);
				
	        // Check + prefix doesn't occur anywhere but the beginning or occurs multiple times
	        int firstPlusInternacional = result.indexOf('+');
	        int lastPlusInternacional = result.lastIndexOf('+');
	        
	        if (firstPlusInternacional != -1 && firstPlusInternacional == lastPlusInternacional) {
	        	int numericCount = 0;
	        	boolean extraChars = false;
	        	
	        	int length = result.length();
	        	
	        	// Digits before the '+' disqualify the number; other characters there are allowed,
	        	// and only digits from the '+' onward are counted.
	        	for (int i = 0; !extraChars && i < length; i++) {
					boolean numeric = Character.isDigit(result.charAt(i));
					if (i < firstPlusInternacional) {
						if (numeric) {
							extraChars = true;
						}
					} else {
						if (numeric) {
							numericCount++;
						}
					}
				}
	        	
	        	if (!extraChars && numericCount >= 6) {
	        		// "+44 20 7946 0000" becomes "00442079460000".
	        		result = result.replace("+", "00");
	        	}
	        }
    	}
        
        return result;
    }
    
	/**
	 * Returns the number if it is numeric with at least three characters, otherwise an empty string
	 */
	public static String getNumberOrEmpty(Context ctx, String number, boolean checkNumericLength) {
		String result = number;
		
		// Null, non-numeric or shorter-than-three input becomes an empty string either way.
		if (!isNumericWithMinLength(result)) {
			if (checkNumericLength) {
				result = "";
			} else {
				result = "";
			}
		}
		
		return result;
	}
	
	public static boolean isNumericWithMinLength(String result) {
		int minLength = 3;
		// Length is measured on the raw string, so "1-2" passes: it strips to "12" and has three
		// characters.
		return StringUtil.isNumeric(result) && result.length() >= minLength;
	}
	
	
	public static boolean isValidEmail(String email) {
		// hasValue runs first so null never reaches the matcher.
		return hasValue(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/**
	 * Formats a <b>time</b> given in seconds i.e.<br/>
	 * &nbsp;<code>StringUtil.formatDuration(context, duration)</code>
	 * &nbsp;&nbsp;&nbsp;01:05:04
	 * &nbsp;&nbsp;&nbsp;02:05
	 * <br/>
	 * N.B. This is not for a continous time frame, just for small durations
	 * @param context Context from which to load strings
	 * @param duration Duration in secs
	 * @return String correctly formatted
	 */
	public static String formatDuration(Context context, long duration) {
		
		String s = "";

        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        // Zero or negative durations skip the split and print "00:00".
        long milliseconds = duration * 1000;
       
		if (milliseconds > 0) {
			// 3904 seconds gives 1 h, then 5 min, then 4 s, printed as "01:05:04"; 125 seconds
			// gives "02:05".
			hours = (int) TimeUnit.MILLISECONDS.toHours(milliseconds);
			milliseconds -= TimeUnit.HOURS.toMillis(hours);

			minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliseconds);
			milliseconds -= TimeUnit.MINUTES.toMillis(minutes);

			seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliseconds);
		}
	    
		if (hours > 0) {
			// format time to h m s
			s =  String.format("%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			// format time to m s
			s =  String.format("%02d:%02d", minutes, seconds);
		}

		return s;
	}
	
	public static String formatTime(Context context, long epochSeconds) {
		String result = "";
		
		// Same lock as formatDateTime because both share the lazily created timeFormat.
		synchronized (StringUtil.class) {
			try {
				if (timeFormat == null) {
					timeFormat = android.text.format.DateFormat.getTimeFormat(context);
				}
				Date d = new Date(epochSeconds);
				result = timeFormat.format(d);
				} catch(Exception e) {
				// Default format
				try {
					result = new SimpleDateFormat("HH:mm").format(new Date(epochSeconds));
				} catch (Exception e1) {
				}
			}
		}
		
		return result;
	}
	
    public static String formatDate(Context context, long epochSeconds) {
    	synchronized (StringUtil.class) {
	    	String result = "";
			
			try {
	    		if (dateFormat == null) {
	    			dateFormat = android.text.format.DateFormat.getDateFormat(context);
				}
			
	    		Date d = new Date(epochSeconds);
	    		result = dateFormat.format(d);
			} catch(Exception e) {
				// Default format
				try {
					result = new SimpleDateFormat("yyyy-MM-dd").format(new Date(epochSeconds));
				} catch (Exception e1) {
				}
			}
			
			return result;
    	}
    }

	public static String formatRelativeTimeString(Context context, String epochSeconds) {
		return formatRelativeTime(context, parseLongSafe(epochSeconds));
	}
 
	/**
	 * Formats a past date in a friendly way like "x min, 1h" etc.<br/>
	 * If date is { 
	 * 		diff(date-now) < 1h then x min
	 * 		1h <= diff(date-now) < 1 day then hh h
	 * 		1 day <= diff(date-now) <= 7 days then x days
	 * 		else the date-time is returned as a formated string 
	 * }
	 * If the calculation fails the date-time is returned as a formated string.
	 * @param context Context from which to load strings
	 * @param epochSeconds Epoch time in milliseconds to compare against
	 * @return Formatted date as indicated
	 */
	public static String formatRelativeTime(Context context, long epochSeconds) {
        // Any exception falls back to the full date-time; the loop is left only through a
        // return.
        while (true) {
        try {
        	String dateformattedReturn = null;
    	    Date d = new Date(epochSeconds);
    	    Date today = new Date();
    	    
    	    // Whole days by integer division; hours and minutes are the remainders, so 26 h 30 min
    	    // ago gives 1 day, 2 hours, 30 minutes.
    	    int dateAppDeltaDays = (int)((today.getTime() - d.getTime())/(1000L*60*60*24));
    	    int dateAppDeltaHours = (int)((today.getTime() - d.getTime() - (1000L*60*60*24 * dateAppDeltaDays))/(1000L*60*60));

    	    int dateAppDeltaMins = (int)((today.getTime() - d.getTime() - (1000L*60*60*24 * dateAppDeltaDays) - (1000L*60*60 * dateAppDeltaHours))/(1000L*60));


    	    // Anything older than 7 days leaves the result null and falls through to the full
    	    // date-time.
    	    if (dateAppDeltaDays == 0 && dateAppDeltaHours == 0) {
    	        // less than 60 minutes
    	    	dateformattedReturn = StringUtil.getQuantityString(context, R.string.minutes_quantity, dateAppDeltaMins);
    	    } else if (dateAppDeltaDays == 0) {
    	        // more than 1 hour
        		dateformattedReturn = StringUtil.getQuantityString(context, R.string.hours_quantity, dateAppDeltaHours);
    	    } else if (dateAppDeltaDays <= 7) {
    	    	// more than one day ... return the days literal
        		dateformattedReturn = StringUtil.getQuantityString(context, R.string.days_quantity, dateAppDeltaDays);
    	    }
        	
	        if (dateformattedReturn == null) {
	        	dateformattedReturn = StringUtil.formatDateTime(context, epochSeconds);
	        }
        	
	        return dateformattedReturn;
        } catch (Exception e2) {
        	return StringUtil.formatDateTime(context, epochSeconds);
        }
        }
	}
}
