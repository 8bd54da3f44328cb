/*
 * Turns an AutoCompleteTextView into a search box whose text is forwarded, on every change, to a
 * results view together with the current Guide. Subclasses supply setDatabase and the ResultsView
 * kept in searchResultsView, and search throws if that view is still null when the text changes.
 * open and close post their work to the view's message queue. Between them they toggle isOpen, the
 * soft keyboard and the text, and notify an optional Listener.
 */
package com.sydato.android.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.sydato.android.R;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.util.Guide;

public abstract class BaseMapSearchView<ResultsView extends BaseMapSearchResultsView> extends AutoCompleteTextView {

    public interface Listener {
        void onOpen();
        void onClose();
    }

    protected ResultsView searchResultsView;
    protected Listener listener;
    protected Guide guide;
    protected boolean isOpen = false;

    /**
     * Runs a search on each edit, including the setText calls made by open and by the focus
     * listener.
     */
    private final TextWatcher queryListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            search(s.toString(), guide);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public BaseMapSearchView(Context context) {
        super(context);
        init();
    }

    public BaseMapSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public abstract void setDatabase(GuideDatabase database);

    /**
     * Together with a threshold of 0, this lets the dropdown filter even when the text is empty.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /**
     * Left empty so that choosing a dropdown entry does not replace the typed query.
     */
    @Override
    protected void replaceText(CharSequence text) {
        // do nothing
    }

    protected void init() {
        setDropDownVerticalOffset(0);
        setDropDownBackgroundResource(R.drawable.popup_background);

        addTextChangedListener(queryListener);
        setThreshold(0);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Force search if we have text
                    setText(getText());
                }
            }
        });
    }

    protected void search(String query, Guide guide) {
        if(searchResultsView != null) {
            searchResultsView.search(query, guide);
        } else {
            throw new RuntimeException("Database not set.");
        }
    }

    public void open() {
        // Focus, keyboard and text changes are posted so they run on the UI thread after the
        // current message, and clearing the text also triggers a search for the empty string.
        post(new Runnable() {
            @Override
            public void run() {
                requestFocus();
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(BaseMapSearchView.this, 0);
                BaseMapSearchView.this.setText("");

                isOpen = true;

                if (hasListener()) {
                    listener.onOpen();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void close() {
        post(new Runnable() {
            @Override
            public void run() {
                isOpen = false;
                // setText with a filter flag exists only from API 17, so below that the query text
                // is left in place.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    setText("", false);
                }

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(BaseMapSearchView.this.getWindowToken(), 0);

                if (hasListener()) listener.onClose();
            }
        });
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected boolean hasListener() {
        return listener != null;
    }

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyPreIme(keyCode, event);
        // Back is intercepted before the IME sees it, so one press closes the search; close runs
        // for both the down and the up event, and each run repeats the same reset.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            handled = true;
        }

        return super.onKeyPreIme(keyCode, event) || handled;
    }

}
