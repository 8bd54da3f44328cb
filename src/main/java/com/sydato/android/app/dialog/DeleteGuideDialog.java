/*
 * Builds a confirmation dialog for removing a guide, titled with the guide's name. Only pressing
 * OK queues a DeleteGuide request, built from the guide's product identifier and guide id; Cancel
 * dismisses with no action.
 */
package com.sydato.android.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sydato.android.R;
import com.sydato.android.network.DeleteGuide;
import com.sydato.android.util.Guide;

public class DeleteGuideDialog {

    private final Context context;
    private final Guide guide;

    public DeleteGuideDialog(Guide guide, Context context) {
        this.guide = guide;
        this.context = context;
    }

    public AlertDialog show() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.UNSYNC_GUIDE_TITLE, guide.getName()));
        builder.setMessage(context.getString(R.string.UNSYNC_GUIDE_MESSAGE));
        builder.setNegativeButton(R.string.CANCEL, null);
        // The listener receives the guide directly but takes the context from the enclosing dialog
        // object, which is why it is an inner rather than static class.
        builder.setPositiveButton(R.string.OK, new ClickConfirmDeleteGuideListener(guide));
        return builder.show();

    }

    private class ClickConfirmDeleteGuideListener implements DialogInterface.OnClickListener {
        final Guide guide;

        ClickConfirmDeleteGuideListener(Guide guide) {
            this.guide = guide;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Queuing hands the deletion off; nothing here waits for or reports its outcome.
            new DeleteGuide(guide.getProductIdentifier(), guide.getGuideId(), context).queue();
        }
    }
}
