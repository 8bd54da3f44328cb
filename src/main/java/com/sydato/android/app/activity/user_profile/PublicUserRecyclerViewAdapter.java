/*
 * Base adapter for user lists. Subclasses load users and pass them to setAllItems, which sorts
 * them by name behind any leading rows and then derives the shown list from the current search
 * term. Two lists are kept: mItemListAll is the source for search, sorting and the loaded-users
 * report, and mItemList is the copy the RecyclerView reads and the only one that gets the
 * placeholder row. Inserts and removals touch both lists at the same index. The header decoration
 * reads mItemList to find where each initial begins, so offsets and drawing follow the shown rows.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.app.activity.attendees.AdjustIncomingRequestsEvent;
import com.sydato.android.app.activity.attendees.AttendeeAdapterItem;
import com.sydato.android.app.activity.attendees.AttendeeItemView;
import com.sydato.android.app.activity.attendees.LoadingFinishedListener;
import com.sydato.android.app.activity.attendees.ViewHolderAdjustIncomingRequest;
import com.sydato.android.app.activity.attendees.ViewHolderAttendee;
import com.sydato.android.app.activity.attendees.ViewHolderAttendeeAlertBanner;
import com.sydato.android.app.activity.attendees.ViewHolderNoIncomingRequest;
import com.sydato.android.app.activity.attendees.ViewHolderPublicUser;
import com.sydato.android.model.PublicUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Recycler adapter over AttendeeAdapterItems of users: mItemListAll holds everything loaded,
 * mItemList what is shown (narrowed by search). An empty list shows one EMPTY (or EMPTY_SEARCH)
 * row. Users are sorted by name and, with alphabet headers, grouped under their initial.
 */
public abstract class PublicUserRecyclerViewAdapter<T extends PublicUser> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for the placeholder row; onBindViewHolder leaves it as inflated.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected final Context mContext;
    /**
     * Shown rows; null until the first load or insert, and then the list reports zero items.
     */
    protected List<AttendeeAdapterItem> mItemList;
    /**
     * Every row loaded or inserted, whatever the search term; the placeholder row is added only to
     * mItemList.
     */
    protected List<AttendeeAdapterItem> mItemListAll = new ArrayList<>();

    private final View.OnClickListener mOnClickListener;
    private final boolean mShowAlphabetHeaders;
    private AttendeeItemView.ItemActionListener mItemActionListener;
    private LoadingFinishedListener<T> mLoadingFinishedListener;
    /**
     * Already trimmed; empty means no search is active.
     */
    private String mSearchTerm = "";

    public PublicUserRecyclerViewAdapter(Context context, View.OnClickListener onClickListener, boolean showAlphabetHeaders) {
        mContext = context;
        mOnClickListener = onClickListener;
        mShowAlphabetHeaders = showAlphabetHeaders;
    }

    public abstract void refresh();

    protected abstract @LayoutRes int getEmptyViewLayoutResource();

    /**
     * The view type given to each loaded user row.
     */
    protected abstract int getAttendeeAdapterItemViewType();

    /**
     * Search result rows use the plain user row unless a subclass overrides this.
     */
    protected RecyclerView.ViewHolder getSearchResultViewHolder(ViewGroup viewGroup) {
        return ViewHolderPublicUser.create(viewGroup);
    }

    /**
     * A search that matches nothing, or a load with no users and no leading rows, leaves the list
     * empty.
     */
    protected boolean shouldShowEmptyView() {
        return mItemList == null || mItemList.isEmpty();
    }

    protected EmptyViewHolder createEmptyView(ViewGroup parent) {
        return createEmptyView(parent, false);
    }

    /**
     * With fillParent the empty view takes the list's whole height, so its text sits mid-screen.
     */
    protected EmptyViewHolder createEmptyView(ViewGroup parent, boolean fillParent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getEmptyViewLayoutResource(), parent, false);
        // Before the list's first layout its height is 0, so the view keeps the height set in its
        // layout file.
        if (fillParent && parent.getHeight() > 0) {
            view.getLayoutParams().height = parent.getHeight();
        }
        return new EmptyViewHolder(view);
    }

    /**
     * A keyline separates two user rows of the same kind and, with headers, the same initial.
     */
    protected boolean shouldShowRowKeyline(int position) {
        // Position 0 has nothing above it. Example with headers on, rows Anna, Alex, Bob: Alex
        // gets a keyline because it follows Anna under A, but Bob does not, because it opens the B
        // section and gets a header instead.
        if (position <= 0 || mItemList == null || position >= mItemList.size()) return false;
        AttendeeAdapterItem previous = mItemList.get(position - 1);
        AttendeeAdapterItem current = mItemList.get(position);
        if (previous == null || current == null || previous.getViewType() != current.getViewType()) return false;
        return !mShowAlphabetHeaders || !isSectionStart(position);
    }

    public void setItemActionListener(AttendeeItemView.ItemActionListener itemActionListener) {
        mItemActionListener = itemActionListener;
    }

    public void setLoadingFinishedListener(LoadingFinishedListener<T> listener) {
        mLoadingFinishedListener = listener;
    }

    /**
     * Returns the shown list itself, so it follows the current search and may end with the
     * placeholder row.
     */
    public List<AttendeeAdapterItem> getAllItems() {
        return mItemList;
    }

    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        // Null for positions outside the list, for the placeholder row, and for any row whose
        // object is not a PublicUser.
        if (mItemList == null || position < 0 || position >= mItemList.size() || mItemList.get(position) == null) {
            return null;
        }
        Object object = mItemList.get(position).getObject();
        // The cast to T is unchecked: any PublicUser passes the test.
        return object instanceof PublicUser ? (T) object : null;
    }

    /**
     * Replaces the loaded users; the rows above them (banner, requests) stay. Null means none.
     */
    public void setAllItems(List<T> users) {
        List<AttendeeAdapterItem> items = new ArrayList<>();
        for (AttendeeAdapterItem item : mItemListAll) {
            // View types below PUBLIC_USER count as leading rows and keep their order ahead of the
            // users; every user row from the previous load is dropped.
            if (item != null && item.getViewType() < AttendeeAdapterItem.PUBLIC_USER) {
                items.add(item);
            }
        }
        // Sorting a copy leaves the caller's list in its own order.
        List<T> sorted = users == null ? new ArrayList<T>() : new ArrayList<>(users);
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                // Compares upper-cased first names, or last names where the first name is empty.
                // Ng with no first name sorts as NG, which comes after Anna as ANNA.
                return sortName(lhs).compareTo(sortName(rhs));
            }
        });
        for (T user : sorted) {
            items.add(new AttendeeAdapterItem<>(user, getAttendeeAdapterItemViewType()));
        }
        mItemListAll = items;
        // Re-applies any active search, so a reload during a search stays narrowed.
        mItemList = filter(mSearchTerm);
        onFinishedSettingAllItems();
    }

    /**
     * Adds the empty row where needed, redraws, and reports the loaded users.
     */
    protected void onFinishedSettingAllItems() {
        // filter always returns a list, so this matters only when a subclass calls this method
        // before mItemList was set.
        if (mItemList == null) {
            mItemList = new ArrayList<>(mItemListAll);
        }
        // The placeholder row is added after the list is set and before the redraw, so the
        // RecyclerView counts it.
        addEmptyRowIfNeeded();
        notifyDataSetChanged();
        if (mLoadingFinishedListener != null) {
            // Reports users from mItemListAll, so the listener gets every loaded user whatever the
            // search term.
            mLoadingFinishedListener.onFinished(getUsers());
        }
    }

    /**
     * Narrows the shown rows to users whose name, company or title contains the term; an empty
     * term shows everything again.
     */
    public void search(String term) {
        // Only trimmed here; filter lowers the case.
        mSearchTerm = term == null ? "" : term.trim();
        // A fresh list replaces the old one, which removes any earlier placeholder row before a
        // new one may be added.
        mItemList = filter(mSearchTerm);
        addEmptyRowIfNeeded();
        notifyDataSetChanged();
    }

    public void addItem(T object, int viewType, int position) {
        AttendeeAdapterItem item = new AttendeeAdapterItem<>(object, viewType);
        // Each list clamps the position to its own size, so a position past the end appends.
        mItemListAll.add(Math.min(position, mItemListAll.size()), item);
        // mItemList is null before the first load, so it is created empty here.
        ensureItemList();
        mItemList.add(Math.min(position, mItemList.size()), item);
        notifyItemInserted(position);
    }

    public void addItems(List<AttendeeAdapterItem> items, int position) {
        mItemListAll.addAll(Math.min(position, mItemListAll.size()), items);
        ensureItemList();
        mItemList.addAll(Math.min(position, mItemList.size()), items);
        notifyItemRangeInserted(position, items.size());
    }

    public void changeItem(T object, int viewType, int position) {
        AttendeeAdapterItem item = new AttendeeAdapterItem<>(object, viewType);
        // A position outside a list leaves that list unchanged; the RecyclerView is still told
        // that the position changed.
        if (position < mItemListAll.size()) mItemListAll.set(position, item);
        if (mItemList != null && position < mItemList.size()) mItemList.set(position, item);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        if (position < mItemListAll.size()) mItemListAll.remove(position);
        if (mItemList != null && position < mItemList.size()) mItemList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes count rows starting at start.
     */
    public void removeItemsInRange(int start, int count) {
        // Removing at the same index on each pass works because later rows shift down: start 2
        // with count 3 removes the rows that were at 2, 3 and 4.
        for (int i = 0; i < count; i++) {
            if (start < mItemListAll.size()) mItemListAll.remove(start);
            if (mItemList != null && start < mItemList.size()) mItemList.remove(start);
        }
        notifyItemRangeRemoved(start, count);
    }

    public RecyclerView.ItemDecoration getHeaderDecor() {
        return mHeaderDecor;
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null or out-of-range row is treated as the placeholder type, so it gets an empty view.
        if (mItemList == null || position < 0 || position >= mItemList.size() || mItemList.get(position) == null) {
            return AttendeeAdapterItem.EMPTY;
        }
        return mItemList.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types not listed fall back to the attendee row.
        switch (viewType) {
            case AttendeeAdapterItem.ALERT_BANNER:
                return ViewHolderAttendeeAlertBanner.create(parent);
            case AttendeeAdapterItem.NO_INCOMING_REQUESTS:
                return ViewHolderNoIncomingRequest.create(parent);
            case AttendeeAdapterItem.ADJUST_INCOMING_REQUEST_VIEW_ALL:
            case AttendeeAdapterItem.ADJUST_INCOMING_REQUEST_VIEW_LESS:
                return ViewHolderAdjustIncomingRequest.create(parent);
            case AttendeeAdapterItem.PUBLIC_USER:
                return ViewHolderPublicUser.create(parent);
            case AttendeeAdapterItem.SEARCH_RESULT_ATTENDEES:
            case AttendeeAdapterItem.SEARCH_RESULT_COMPANIES:
            case AttendeeAdapterItem.SEARCH_RESULT_TITLES:
                return getSearchResultViewHolder(parent);
            case AttendeeAdapterItem.EMPTY:
            case AttendeeAdapterItem.EMPTY_SEARCH:
                // Both placeholder kinds use the same layout and do not fill the list's height.
                return createEmptyView(parent);
            default:
                return ViewHolderAttendee.create(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == AttendeeAdapterItem.ADJUST_INCOMING_REQUEST_VIEW_ALL) {
            ViewHolderAdjustIncomingRequest.configure(holder, AdjustIncomingRequestsEvent.IncomingRequestViewAction.VIEW_ALL);
        } else if (viewType == AttendeeAdapterItem.ADJUST_INCOMING_REQUEST_VIEW_LESS) {
            ViewHolderAdjustIncomingRequest.configure(holder, AdjustIncomingRequestsEvent.IncomingRequestViewAction.VIEW_LESS);
        } else if (getItem(position) != null && holder.itemView instanceof AttendeeItemView) {
            ViewHolderPublicUser.configure(holder, mItemActionListener, mOnClickListener, getItem(position),
                    shouldShowRowKeyline(position));
        }
    }

    private void ensureItemList() {
        if (mItemList == null) {
            mItemList = new ArrayList<>();
        }
    }

    private void addEmptyRowIfNeeded() {
        if (shouldShowEmptyView()) {
            ensureItemList();
            // The placeholder has no object; its type tells an empty list apart from a search with
            // no hits.
            mItemList.add(new AttendeeAdapterItem<>(null,
                    TextUtils.isEmpty(mSearchTerm) ? AttendeeAdapterItem.EMPTY : AttendeeAdapterItem.EMPTY_SEARCH));
        }
    }

    private List<AttendeeAdapterItem> filter(String term) {
        if (TextUtils.isEmpty(term)) {
            // With no term the copy keeps every row, leading rows included. With a term only user
            // rows can match, so the leading rows drop out of view.
            return new ArrayList<>(mItemListAll);
        }
        String needle = term.toLowerCase(Locale.getDefault());
        List<AttendeeAdapterItem> result = new ArrayList<>();
        for (AttendeeAdapterItem item : mItemListAll) {
            if (item != null && item.getObject() instanceof PublicUser
                    && item.getViewType() >= AttendeeAdapterItem.PUBLIC_USER
                    && matches((PublicUser) item.getObject(), needle)) {
                result.add(item);
            }
        }
        return result;
    }

    private static boolean matches(PublicUser user, String needle) {
        // The name is first and last name joined by a space, so the needle "a n" matches Anna Ng
        // across both parts; company and title are checked separately.
        String[] fields = {user.getFirstName() + " " + user.getLastName(), user.getCompany(), user.getPosition()};
        for (String field : fields) {
            // A null company or title is skipped rather than matched.
            if (field != null && field.toLowerCase(Locale.getDefault()).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private List<T> getUsers() {
        List<T> users = new ArrayList<>();
        for (AttendeeAdapterItem item : mItemListAll) {
            if (item != null && item.getViewType() >= AttendeeAdapterItem.PUBLIC_USER && item.getObject() instanceof PublicUser) {
                users.add((T) item.getObject());
            }
        }
        return users;
    }

    private static String sortName(PublicUser user) {
        // Also used for section initials, so sort order and headers agree.
        String name = TextUtils.isEmpty(user.getFirstName()) ? user.getLastName() : user.getFirstName();
        return name == null ? "" : name.toUpperCase(Locale.getDefault());
    }

    private String initialAt(int position) {
        Object object = mItemList.get(position) == null ? null : mItemList.get(position).getObject();
        if (!(object instanceof PublicUser)) return null;
        String name = sortName((PublicUser) object);
        // A user with no first or last name sorts first under the empty string and appears under
        // the # header.
        return name.isEmpty() ? "#" : name.substring(0, 1);
    }

    /**
     * True for a user row whose initial differs from the row above's.
     */
    private boolean isSectionStart(int position) {
        // Also covers NO_POSITION (-1), which getChildAdapterPosition returns for a view that has
        // no adapter position.
        if (mItemList == null || position < 0 || position >= mItemList.size()) return false;
        String initial = initialAt(position);
        // Position 0 starts a section whenever it holds a user; non-user rows give a null initial
        // and never start one.
        return initial != null && (position == 0 || !initial.equals(initialAt(position - 1)));
    }

    /**
     * Draws each initial above the first user row that starts with it.
     */
    private final RecyclerView.ItemDecoration mHeaderDecor = new RecyclerView.ItemDecoration() {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private int headerHeight(RecyclerView parent) {
            // 28dp converted to pixels: at density 2 the gap is 56px.
            return (int) (28 * parent.getResources().getDisplayMetrics().density);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Only the top offset is set, opening a header-sized gap above the first row of each
            // section.
            outRect.set(0, mShowAlphabetHeaders && isSectionStart(position) ? headerHeight(parent) : 0, 0, 0);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (!mShowAlphabetHeaders) return;
            float density = parent.getResources().getDisplayMetrics().density;
            paint.setColor(Color.DKGRAY);
            // The text is 14dp, drawn at x 16dp with its baseline 8dp above the row's top, inside
            // the 28dp gap that getItemOffsets reserved.
            paint.setTextSize(14 * density);
            // Only the children currently laid out are visited, so headers are drawn only for
            // visible sections.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (isSectionStart(position)) {
                    canvas.drawText(initialAt(position), 16 * density, child.getTop() - 8 * density, paint);
                }
            }
        }
    };
}
