package com.sydato.android.app.activity.guide.details.poi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.DaoSession;
import com.sydato.android.R;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoList;
import com.sydato.android.app.fragment.TodoDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.TodoItemBuilder;
import com.sydato.android.persistence.TodoItemWrapper;
import com.sydato.android.persistence.TodoListGetter;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.TodoUtil;

/**
 * A view to act as the button to "add" a poi to the "To Do List"
 */
public class PoiActionView extends RelativeLayout implements MessageListener, View.OnClickListener, YesNoDialogFragment.YesNoListener {

    /**
     * Created once in the constructor. Listeners are registered in onAttachedToWindow and removed
     * in onDetachedFromWindow, so broadcasts only reach this view while it is in a window.
     */
    private final BroadcastMessageManager messageManager;

    /**
     * Stays null until onAttachedToWindow runs, and refresh, getWrapper and the dialog callbacks
     * all read it, so nothing here may be called before the view is attached.
     */
    private PoiDetailsContext context;
    private FragmentActivity activity;
    private TextView textView;

    /**
     * Looked up by tag on every attach, so a dialog that the fragment manager kept alive is reused
     * and gets this view as its listener again instead of a second copy being shown.
     */
    private TodoDialogFragment dialog;;

    public PoiActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.messageManager = new BroadcastMessageManager(context);

        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain a TextView with id text, because refresh writes both
        // the label and the left icon into it.
        textView = (TextView) findViewById(R.id.text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The view's context must be a PoiDetailsContext whose base context is a FragmentActivity,
        // otherwise these casts throw.
        context = (PoiDetailsContext)getContext();
        activity = (FragmentActivity) context.getBaseContext();

        // see if we have an active dialog
        dialog = (TodoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("POI_DIALOG");
        // create a new dialog
        if (dialog == null) dialog = TodoDialogFragment.newInstance(context.getTitle(), context.getLocation());
        // set the listener to itself
        dialog.setListener(this);

        // Any message under either name calls onMessage, which simply re-runs refresh.
        messageManager.registerListener("ITEM", this);
        messageManager.registerListener("CONTENT", this);

        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        messageManager.unregisterListener("ITEM", this);
        messageManager.unregisterListener("CONTENT", this);
    }

    /**
     * Hides the whole row when the POI does not allow adding. With a matching item it shows
     * INFO_REMOVE, the check icon tinted with the selected colour and sets selected to true.
     * Without one it shows INFO_TODO, the add icon in the normal footer colour and selected false.
     */
    private void refresh() {
        if (context.poi.getAllowAdd()) {
            setVisibility(View.VISIBLE);

            TodoItemWrapper wrapper = getWrapper();

            boolean added = (wrapper != null);
            textView.setText(added ? context.getString(R.string.INFO_REMOVE) : context.getString(R.string.INFO_TODO));

            Drawable icon = DrawableUtil.tint(context,
                    (added ? R.drawable.attending_check : R.drawable.button_icon_add),
                    (added ? R.color.button_footer_text_selected : R.color.button_footer_text));
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

            setSelected(added);
        }
        else setVisibility(View.GONE);
    }

    /**
     * Looks the item up by guide id and POI id, both as strings. A null result means "not added"
     * to both refresh and onClick.
     */
    private TodoItemWrapper getWrapper() {
        String guideId = String.valueOf(context.guide.getId());
        String moduleId = String.valueOf(context.poi.getId());
        return TodoItemWrapper.getTodoItemWrapper(context, guideId, moduleId);
    }

    @Override
    public void onClick(View v) {
        TodoItemWrapper wrapper = getWrapper();

        // Shown under the same tag that onAttachedToWindow searches for, so a re-attached view
        // finds this dialog.
        if (wrapper == null) dialog.show(activity.getSupportFragmentManager(), "POI_DIALOG");
        else {
            // The item is marked hidden rather than deleted, then refresh queries again so the row
            // matches the stored state.
            wrapper.setHidden(true);
            refresh();
        }
    }

    @Override
    public void onPositive() {
        // Opens a fresh app session and fetches the guide's to-do list with the guide id narrowed
        // to int. It builds the item from the dialog's text and the POI's title and URL, then
        // syncs, logs, dismisses and refreshes. The item must be built before logging, because the
        // event records its id.
        DaoSession session = (new GuidebookDatabase(context)).newAppSession();

        TodoList todoList = (new TodoListGetter(context, session, (int) context.guide.getId().longValue())).get();

        // create item
        TodoItem item = (new TodoItemBuilder())
                .setTodoList(todoList)
                .setTitle(dialog.getPoiText())
                .setAttachmentName(context.getTitle())
                .setAttachmentUrl(TodoUtil.getPoiUrl(context.guide.getId(), context.poi.getId()))
                .build(context, session);

        // sync!
        TodoUtil.syncUp(context);

        // log it
        trackTodoCreated(item);

        // close dialog
        dialog.dismiss();

        // refresh UI
        refresh();
    }

    @Override
    public void onNegative() {
        dialog.dismiss();
    }

    @Override
    public void onMessage() {
        refresh();
    }

    private void trackTodoCreated(TodoItem todoItem) {
        AnalyticsTrackerUtil.trackEvent((new TrackerEventBuilder())
                .setEvent("TodoCreated")
                .addProperty("guide_id", context.guide.getId())
                .addProperty("content_id", todoItem.getId())
                .addProperty("content_type", "POI")
                .build(), GlobalsUtil.GUIDE_OWNER_ID);
    }

}
