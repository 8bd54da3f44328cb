/*
 * Base of every module screen. It turns on the options menu and resolves the screen's guide lazily
 * from the arguments, falling back to the hosting GuideActivity.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sydato.android.app.activity.GuideActivity;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * Base of a guide module screen. The guide comes from the arguments ("guideId" as int or String,
 * or "prodIdent"), or else from the hosting GuideActivity.
 */
public class ModuleFragment extends Fragment {

    private Guide guide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, subclasses' onCreateOptionsMenu would never be called.
        setHasOptionsMenu(true);
    }

    public Guide getGuide() {
        // A null result is not cached, so a guide that cannot be found is looked up again on the
        // next call.
        if (guide == null) {
            guide = findGuide(getArguments(), getActivity());
        }
        return guide;
    }

    /**
     * Tries the sources in order: an Integer "guideId", a numeric String "guideId", "prodIdent",
     * then the activity. For example, "guideId" = "12" looks up downloaded guide 12. "guideId" =
     * "x" fails to parse and falls through to "prodIdent".
     */
    static Guide findGuide(Bundle arguments, FragmentActivity activity) {
        Guide guide = null;
        if (arguments != null) {
            Object guideId = arguments.get("guideId");
            if (guideId instanceof Integer) {
                guide = GuideSet.get().getDownloadedWithId((Integer) guideId);
            } else if (guideId instanceof String) {
                try {
                    guide = GuideSet.get().getDownloadedWithId(Integer.parseInt((String) guideId));
                } catch (NumberFormatException e) {
                    guide = null;
                }
            }
            if (guide == null && arguments.getString("prodIdent") != null) {
                guide = GuideSet.get().get(arguments.getString("prodIdent"));
            }
        }
        if (guide == null && activity instanceof GuideActivity) {
            guide = ((GuideActivity) activity).getGuide();
        }
        return guide;
    }
}
