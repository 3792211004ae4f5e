// Stand-in for VerifyEditText (com.songsenior.verifyedittext, not served): only the members this app calls.
package com.songsenior.verifyedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * A digit entry for a verification code. When as many digits as android:maxLength (6 when the
 * layout sets none) have been typed, every InputCompleteListener gets the code.
 */
public class VerifyEditText extends EditText {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_COUNT = 6;

    public interface InputCompleteListener {
        void complete(String content);
    }

    private final List<InputCompleteListener> listeners = new ArrayList<>();
    private final int count;

    public VerifyEditText(Context context) {
        this(context, null);
    }

    public VerifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        count = attrs == null ? DEFAULT_COUNT : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_COUNT);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int changed) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == count) {
                    String content = s.toString();
                    for (InputCompleteListener listener : new ArrayList<>(listeners)) {
                        listener.complete(content);
                    }
                }
            }
        });
    }

    public void addInputCompleteListener(InputCompleteListener listener) {
        listeners.add(listener);
    }

    /** The digits typed so far. */
    public String getContent() {
        return getText().toString();
    }

    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
