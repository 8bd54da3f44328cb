/*
 * Lets the user pick one of several region links for a selected location. onCreate reads the guide
 * from the extras and a RegionSelection from the "selection" extra. It groups the links by header
 * with getLinkMap, sorts each group and adds it as one section. Tapping a link opens it for the
 * guide and closes the screen.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.controller.RegionLink;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.ListSectionData;
import com.sydato.android.model.RegionSelection;
import com.sydato.android.ui.view.MultipleChoiceView;
import com.sydato.android.util.Guide;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MultipleLinksActivity extends MultipleChoiceActivity {

    private RegionSelection selection;
    private Guide guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final GuideParams params = new GuideParams(getIntent().getExtras());
        guide = params.getGuide();
        // The launching intent must carry a "selection" extra; getDialogTitle and
        // getDialogDescription read it later too.
        selection = (RegionSelection)getIntent().getSerializableExtra("selection");
        Map<String, List<RegionLink>> linkMap = selection.getLinkMap(this);
        for (String header : linkMap.keySet()) {
            List<RegionLink> links = linkMap.get(header);

            // Sorts the map's own list in place, using RegionLink's natural order.
            Collections.sort(links);

            getMultipleChoiceView().addSection(header, new Section(links));
        }
    }

    @Override
    protected String getDialogTitle() {
        return selection.location.getName();
    }

    @Override
    protected String getDialogDescription() {
        // The count comes from selection.links, not from the grouped lists in the link map.
        return getString(R.string.MULTIPLE_ITEMS, selection.links.size());
    }

    private class Section extends ListSectionData<RegionLink> implements MultipleChoiceView.ContentData<RegionLink> {

        private Section(List<RegionLink> items) {
            super(items);
        }

        @Override
        public void onItemClick(RegionLink item) {
            item.open(guide.getGuideId(), MultipleLinksActivity.this);
            // finish runs after open, so this screen is closed once the link has been launched.
            finish();
        }
    }
}
