/*
 * Shared search screen for the profile's connections and messages. onCreate inflates the layout
 * and wires a back button that closes the screen and a clear button that empties the field. A text
 * watcher sends every change to the abstract search and shows the clear button only while there is
 * text. Subclasses must call super.onCreate before using the protected views, then attach their
 * own adapter.
 */
package com.sydato.android.app.activity.user_profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.messaging.ConversationListScreenView;
import com.sydato.android.util.DrawableUtil;

abstract public class UserProfileSearchActivity extends ObservableActivity {

    protected ImageView mBackButton;
    protected ImageView mClearButton;
    protected EditText mSearchEditText;
    protected ConversationListScreenView mConversationListScreenView;

    private View.OnClickListener backButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Setting empty text fires the watcher, which in turn calls search("") and hides the clear
     * button.
     */
    private View.OnClickListener clearButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mSearchEditText.setText("");
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            search(s.toString());
            mClearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_search);

        mBackButton = (ImageView) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(backButtonListener);
        mBackButton.setImageDrawable(DrawableUtil.tint(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary));

        mClearButton = (ImageView) findViewById(R.id.clearButton);
        mClearButton.setOnClickListener(clearButtonListener);
        mClearButton.setImageDrawable(DrawableUtil.tint(this, R.drawable.ic_action_close, R.color.navbar_icon_primary));

        mSearchEditText = (EditText) findViewById(R.id.searchEditText);
        mSearchEditText.addTextChangedListener(textWatcher);

        mConversationListScreenView = (ConversationListScreenView) findViewById(R.id.conversationListScreenViewUserProfileSearch);
        // A vertical linear layout is set here, so subclasses only need to supply an adapter.
        mConversationListScreenView.getConversationsView().setLayoutManager(new LinearLayoutManager(this));
        mConversationListScreenView.getConversationsView().setHasFixedSize(false);
    }

    /**
     * Receives the full current text of the search field after each change, not just the changed
     * characters.
     */
    abstract protected void search(String searchTerm);
}
