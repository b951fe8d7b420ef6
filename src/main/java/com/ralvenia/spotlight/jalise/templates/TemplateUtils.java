package com.ralvenia.spotlight.jalise.templates;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateUtils {

    private static final Pattern MAX_LENGTH = Pattern.compile("max_?length\\W*(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * Maximum text length a field definition allows: the number after "maxLength" (or "max_length"),
     * or the definition itself when it is a number. -1 when it sets no limit.
     */
    public static int getEditTextMaxLength(String definition) {
        if (TextUtils.isEmpty(definition)) {
            return -1;
        }
        String value = definition.trim();
        Matcher matcher = MAX_LENGTH.matcher(value);
        if (matcher.find()) {
            value = matcher.group(1);
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
