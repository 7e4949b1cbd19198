/*
 * Formats a phone number in an EditText while the user types, grouping the digits 3-4-4 with
 * hyphens, and converts between the grouped and plain forms. afterTextChanged strips the
 * non-digits and returns early when the text already has the grouped shape. Otherwise it rebuilds
 * the text and hands it to setContent. setText fires afterTextChanged again, so those early-return
 * checks are what end the re-entry.
 */
package com.zalnobex.blindchathelper.utils.phone;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class PhoneTextWatcher implements TextWatcher {

    private boolean isDelete;
    private int lastContentLength;

    private EditText editText;
    public static final char PHONE_SPLIT_CHAR = '-';

    public PhoneTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable content) {

        if (TextUtils.isEmpty(content.toString())) return;

        char[] chars = content.toString().toCharArray();
        String digitsContent = content.toString().replaceAll("[^\\d]+", "");  //去掉非数字

        // Shape check by length, e.g. "138-1234-5678" has length 13, 11 digits (11+2 == 13) and
        // hyphens at indexes 3 and 8, so it is left as is.
        if (content.length() > 8) {
            if (digitsContent.length() + 2 == content.length() && chars[3] == PHONE_SPLIT_CHAR && chars[8] == PHONE_SPLIT_CHAR) return;
        } else if (content.length() > 3) {
            if (digitsContent.length() + 1 == content.length() && chars[3] == PHONE_SPLIT_CHAR) return;
        } else {
            if (digitsContent.length() == content.length()) return;
        }

        // Text with no digits at all, such as "--", is left untouched.
        if (TextUtils.isEmpty(digitsContent)) return;

        StringBuffer sb = new StringBuffer(digitsContent);
        // Inserting at index 7 before index 3 keeps the later position valid, e.g. "13812345"
        // becomes "1381234-5" and then "138-1234-5".
        if (digitsContent.length() >= 8) {
            sb.insert(7, PHONE_SPLIT_CHAR);
            sb.insert(3, PHONE_SPLIT_CHAR);
        } else if (digitsContent.length() >= 4) {
            sb.insert(3, PHONE_SPLIT_CHAR);
        }

        setContent(sb);
    }

    /**
     * Rewriting the text re-triggers afterTextChanged, and the cursor is moved to the end so
     * typing continues after the last character.
     */
    private void setContent(StringBuffer buffer) {
        editText.setText(buffer.toString());
        editText.setSelection(buffer.length());
    }

    /**
     * Removes every hyphen; a single '-' used as a regex outside a character class matches
     * literally.
     */
    public static String getOrigPhone(String splitPhone) {
        return splitPhone.replaceAll(String.valueOf(PHONE_SPLIT_CHAR), "");
    }

    public static String getSplitPhone(String origPhone) {

        if (origPhone == null) return "";
        // Only 11-character input is grouped; any other length comes back unchanged.
        if (origPhone.length() != 11) return origPhone;

        StringBuilder sb = new StringBuilder(origPhone);

        char[] chars = origPhone.toCharArray();
        // Both checks read the original characters, so input that already has hyphens at those
        // positions is not hyphenated again there.
        if (chars[3] != PHONE_SPLIT_CHAR) sb.insert(3, PHONE_SPLIT_CHAR);
        if (chars[8] != PHONE_SPLIT_CHAR) sb.insert(8, PHONE_SPLIT_CHAR);

        return sb.toString();
    }
}
