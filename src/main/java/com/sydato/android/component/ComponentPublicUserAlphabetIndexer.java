/*
 * A vertical letter index shown beside a RecyclerView of users. updateAlphabetIndexer walks the
 * user list once and records the first adapter position for each initial letter.
 * displayAlphabetIndexer then rebuilds one row per letter of the locale's alphabet, and rows that
 * have users jump the list to that position. Last names that are empty or start outside the local
 * alphabet share a trailing "#" row, and for Korean, Japanese or Chinese locales nothing is
 * rebuilt.
 */
package com.sydato.android.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.model.PublicUser;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;
import com.sydato.android.util.LocaleUtil;
import com.ibm.icu.text.UnicodeSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComponentPublicUserAlphabetIndexer extends LinearLayout {
    public ComponentPublicUserAlphabetIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * publicUsers must be in the same order as the RecyclerView adapter, since the counted index
     * is used directly as a scroll position.
     */
    public void updateAlphabetIndexer(List<? extends PublicUser> publicUsers, final RecyclerView recyclerView) {
        if (!LocaleUtil.isKoreanOrJapaneseOrChinese(getContext())) {
            // Maps an upper-case letter or "#" to the first position whose user files under it;
            // later users with the same key never overwrite it.
            Map<String, Integer> indexList = new HashMap<>();
            int index = 0;

            UnicodeSet localAlphabet = LocaleUtil.getLocalAlphabet(getContext());
            // Once any user that is not an inbound request has been seen, later inbound connection
            // users are indexed like ordinary ones.
            boolean inboundUsersCompleted = false;

            for (PublicUser publicUser : publicUsers) {

                if (publicUser == null) {
                    index++; //null list items still take up a position
                    continue;
                }

                //If we don't have any incoming requests, list items will just be a list of attendees
                //Otherwise, the incoming request users come first, then the attendees
                if (!inboundUsersCompleted && publicUser instanceof ConnectionUser
                        && !TextUtils.isEmpty(publicUser.getStatus()) && publicUser.getStatus().equals("inbound")) {
                    index++;
                    continue; //incoming requests are not indexed
                }
                //we're past the incoming requests
                inboundUsersCompleted = true;

                // For example, with null, an inbound user, "Baker", an empty last name and "Brown"
                // at positions 0 to 4, the map ends as B to 2 and # to 3.
                if (TextUtils.isEmpty(publicUser.getLastName())) {
                    if (!indexList.containsKey("#")) {
                        indexList.put("#", index);
                    }
                } else {
                    // The key is the upper-cased first letter, while alphabet membership is tested
                    // on the lower-cased first character.
                    String key = publicUser.getLastName().substring(0,1).toUpperCase();

                    if (!TextUtils.isEmpty(key)) {
                        // if letter is not in local alphabet, place under '#'
                        if (!localAlphabet.contains(publicUser.getLastName().toLowerCase().charAt(0))
                                && !indexList.containsKey("#")) {
                            indexList.put("#", index);
                        } else if (!indexList.containsKey(key)) {
                            indexList.put(key, index);
                        }
                    }
                }

                index++;
            }

            displayAlphabetIndexer(indexList, recyclerView);
        }
    }

    private void displayAlphabetIndexer(final Map<String, Integer> indexList, final RecyclerView recyclerView) {
        if (recyclerView != null) {
            // Old rows are removed, so repeated calls rebuild the index rather than append to it.
            this.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            UnicodeSet localAlphabet = LocaleUtil.getLocalAlphabet(getContext());
            Iterator iterator = localAlphabet.iterator();
            // The RecyclerView's layout manager must be a LinearLayoutManagerWithCustomScrollers,
            // or this cast fails.
            final LinearLayoutManagerWithCustomScrollers layoutManager = (LinearLayoutManagerWithCustomScrollers) recyclerView.getLayoutManager();

            while (iterator.hasNext()) {
                // Rows follow the iteration order of the alphabet set, upper-cased to match the
                // map keys.
                final String letter = iterator.next().toString().toUpperCase();

                TextView indexRow = (TextView) inflater.inflate(R.layout.content_side_index_item, null);
                indexRow.setText(letter);
                indexRow.setClickable(true);

                if (indexList.containsKey(letter)) {
                    //Scroll to placement if we have users from given letter
                    indexRow.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            layoutManager.jumpToPosition(recyclerView, indexList.get(letter));
                        }
                    });
                } else {
                    // Letters without users stay visible but dimmed to half opacity, and they have
                    // no click action.
                    indexRow.setAlpha(.5f);
                }

                this.addView(indexRow);
            }

            // add an entry for names without a letter from the local alphabet
            if (indexList.containsKey("#")) {
                TextView indexRow = (TextView) inflater.inflate(R.layout.content_side_index_item, null);
                indexRow.setText("#");

                indexRow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutManager.jumpToPosition(recyclerView, indexList.get("#"));
                    }
                });

                this.addView(indexRow);
            }
        }
    }
}
