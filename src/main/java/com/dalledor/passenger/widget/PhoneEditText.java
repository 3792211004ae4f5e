/*
 * Reformats the field after every edit. afterTextChanged strips everything but digits and cuts
 * them to 11. It rebuilds the 3-4-4 spacing with format and writes the result back while the
 * formatting flag blocks the re-entrant call. It then uses positionOf to put the cursor after the
 * same number of digits. The listener receives the bare digits. getPhoneText uses the same
 * digitsOf, so what callers read matches what the listener got.
 */
package com.dalledor.passenger.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 手机号输入框：输入时按 3-4-4 加空格显示（如 138 1234 5678），最多 11 位数字。
 * getPhoneText 返回去掉空格后的号码，每次输入变化都会通知监听者，号码满 11 位时 isInputComplete 为 true。
 * Written in Java so Kotlin callers can use both getPhoneText() and the phoneText property.
 */
public class PhoneEditText extends AppCompatEditText {

    /** 号码位数 */
    private static final int PHONE_LENGTH = 11;

    public interface OnPhoneEditTextChangeListener {
        /**
         * @param text            去掉空格后的号码
         * @param isInputComplete 是否已输满 11 位
         */
        void onTextChange(String text, boolean isInputComplete);
    }

    private OnPhoneEditTextChangeListener listener;

    /** 正在改写文字时为 true，避免 afterTextChanged 重入 */
    private boolean formatting = false;

    public PhoneEditText(Context context) {
        super(context);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The phone input type brings up the dial-pad keyboard; any non-digit characters it still
        // allows are removed in afterTextChanged.
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // s.replace below fires this watcher again; the flag makes that inner call return
                // at once, so the listener is told only once per edit.
                if (formatting) {
                    return;
                }
                String current = s.toString();
                // Digits in front of the cursor, so the cursor keeps its place among the digits
                // once the spaces are rebuilt.
                int cursor = getSelectionEnd() < 0 ? current.length() : getSelectionEnd();
                int digitsBeforeCursor = 0;
                for (int i = 0; i < Math.min(cursor, current.length()); i++) {
                    if (Character.isDigit(current.charAt(i))) {
                        digitsBeforeCursor++;
                    }
                }
                String digits = digitsOf(current);
                // Pasting or typing past 11 digits keeps the first 11, e.g. 12 digits lose the
                // last one.
                if (digits.length() > PHONE_LENGTH) {
                    digits = digits.substring(0, PHONE_LENGTH);
                }
                // The cursor may sit after digits that were just cut off; clamping keeps
                // positionOf within the digits that remain.
                digitsBeforeCursor = Math.min(digitsBeforeCursor, digits.length());
                String formatted = format(digits);
                // Text that already has the right spacing is left untouched, so the cursor and
                // selection are not moved.
                if (!formatted.equals(current)) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                    // Example: typing 4 after "138" gives "1384" with 4 digits before the cursor;
                    // this becomes "138 4" and the cursor goes to 5, just after the 4.
                    setSelection(positionOf(formatted, digitsBeforeCursor));
                }
                if (listener != null) {
                    // Called whether or not anything was reformatted; complete means exactly 11
                    // digits.
                    listener.onTextChange(digits, digits.length() == PHONE_LENGTH);
                }
            }
        });
    }

    public void setOnPhoneEditTextChangeListener(OnPhoneEditTextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 去掉空格后的手机号
     */
    public String getPhoneText() {
        CharSequence text = getText();
        return digitsOf(text == null ? "" : text.toString());
    }

    private static String digitsOf(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /** 138 1234 5678 */
    private static String format(String digits) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before the 4th and 8th digits, so 11 digits become 13 characters.
            if (i == 3 || i == 7) {
                builder.append(' ');
            }
            builder.append(digits.charAt(i));
        }
        return builder.toString();
    }

    /** Position in the formatted text just after the given number of digits. */
    private static int positionOf(String formatted, int digitCount) {
        // Zero digits places the cursor at the very start.
        if (digitCount <= 0) {
            return 0;
        }
        int seen = 0;
        for (int i = 0; i < formatted.length(); i++) {
            if (Character.isDigit(formatted.charAt(i))) {
                seen++;
                if (seen == digitCount) {
                    return i + 1;
                }
            }
        }
        // Fallback: the end of the text.
        return formatted.length();
    }
}
