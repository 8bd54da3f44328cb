/*
 * An edit text used as a search field that reports searches to a Listener in three ways: after
 * typing pauses (when search-as-you-type is on), on the keyboard's search action, and on Enter. It
 * also reports the back key before the input method can consume it. activateSearchBar switches
 * editing on and off by swapping the saved key listener in and out, and clears the text when
 * switching off. Every constructor runs init, which saves the original key listener and installs
 * the editor-action listener and the delayed text watcher.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.ui.view.DelayedTextWatcher;

public class SearchBar extends EditText {

    /**
     * The delay passed to DelayedTextWatcher before a typed change triggers a search.
     */
    private static final int DELAY_TIME_SEARCH = 700;

    public interface Listener {
        void onSearch(CharSequence text);
        void onBackPressed();
    }

    private KeyListener keyListener;
    private Listener listener;
    /**
     * Only the delayed watcher checks this flag; the search action and Enter still call onSearch
     * when it is false.
     */
    private boolean searchAsYouType = true;

    private final DelayedTextWatcher delayTextWatcher = new DelayedTextWatcher(DELAY_TIME_SEARCH) {
        @Override
        public void afterTextChangedDelayed(Editable s) {
            // The field's current text is passed on, not the Editable handed to the callback.
            if (SearchBar.this.listener != null && s != null && searchAsYouType) {
                SearchBar.this.listener.onSearch(SearchBar.this.getText());
            }
        }
    };

    public SearchBar(Context context) {
        super(context);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean handled;
        // Only ACTION_DOWN is matched, so one back press gives one callback. With no listener set,
        // back falls through to normal handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onBackPressed();
            handled = true;
        } else {
            handled = super.dispatchKeyEventPreIme(event);
        }
        return handled;
    }

    public void disableSearchAsYouType(boolean disable) {
        // The argument is inverted: true turns search-as-you-type off.
        this.searchAsYouType = !disable;
    }

    public void activateSearchBar(boolean activate) {
        setCursorVisible(activate);
        // A null key listener stops key input. Reactivating restores the listener saved in init,
        // not a new one.
        setKeyListener(activate ? keyListener : null);
        if(!activate) {
            setText("");
        }
    }

    public void showSoftKeyboard() {
        //Show keyboard.
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public void hideSoftKeyboard() {
        //Hide keyboard
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void init() {
        // The listener is captured at construction, before activateSearchBar(false) can replace it
        // with null, so it can be restored later.
        keyListener = getKeyListener();

        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Both branches report the current text. Only the Enter branch also hides the
                // keyboard first.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (SearchBar.this.listener != null) {
                        SearchBar.this.listener.onSearch(getText());
                    }
                } else if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager in = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(textView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (SearchBar.this.listener != null) {
                        SearchBar.this.listener.onSearch(getText());
                    }
                }

                // Returning false leaves the event unconsumed, so the default editor action
                // handling still runs.
                return false;
            }
        });

        addTextChangeListener();
    }

    private void addTextChangeListener() {
        this.addTextChangedListener(delayTextWatcher);
    }
}
