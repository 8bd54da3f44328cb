/*
 * Lets the user pick one of several map pins, grouped into one section per map. Callers put the
 * pins and guide id in the intent extras through Params. onCreate unpacks them and keeps the pin
 * count for the description. A SectionCreator then uses the guide's database session to look up
 * map and location names and build the sections. Picking an item finishes the screen and drops
 * that pin for the guide.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.controller.Pin;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.ListSectionData;
import com.sydato.android.ui.view.MultipleChoiceView;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiplePinActivity extends MultipleChoiceActivity {

    /**
     * Adds a serializable pin list, under the "PINS" key, to GuideParams. The Bundle constructor
     * reads the same key that toBundle writes, so a round trip through a Bundle gives back the
     * list.
     */
    public static class Params extends GuideParams {

        private final String PARAM_PINS = "PINS";

        private final ArrayList<Pin> pins;

        public Params(Bundle arguments) {
            super(arguments);

            // The bundle must hold an ArrayList<Pin> under this key; the cast is unchecked.
            pins = (ArrayList<Pin>) arguments.getSerializable(PARAM_PINS);
        }

        public Params(ArrayList<Pin> pins, int guideId) {
            super(guideId);

            this.pins = pins;
        }

        @Override
        public Bundle toBundle() {
            Bundle b = super.toBundle();
            b.putSerializable(PARAM_PINS, pins);

            return b;
        }

    }

    /**
     * Pin count as a string, used as the argument of the MULTIPLE_ITEMS format; for example, three
     * pins give "3".
     */
    String numItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Params params = new Params(getIntent().getExtras());

        numItems = String.valueOf(params.pins.size());

        MultipleChoiceView<Item> choiceView = getMultipleChoiceView();
        // The sections come from HashMap values, so their order follows the map ids' hashing, not
        // the order of the pins.
        Collection<Section> sections = new SectionCreator(params, this).createSections();
        for (Section section : sections) {
            choiceView.addSection(section.title, section);
        }
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.MULTIPLE_ITEMS_TITLE);
    }

    @Override
    protected String getDialogDescription() {
        return getString(R.string.MULTIPLE_ITEMS, numItems);
    }

    private class SectionCreator {

        private final Guide guide;
        private final DaoSession session;
        private final List<Pin> pins;

        /**
         * Walks the pins once. The first time a map id appears, it creates a section titled with
         * that map's name, and each pin adds an Item named by its location. For example, pins on
         * maps 4, 7 and 4 give two sections: map 4 with two items and map 7 with one.
         */
        private Collection<Section> createSections() {
            final Map<Integer, Section> sections = new HashMap<>();

            for (Pin pin : pins) {
                final int mapId = pin.getMapId();
                if (!sections.containsKey(mapId)) {
                    final Section section = new Section(pin.getMapName(session), guide);
                    sections.put(mapId, section);
                }

                final Section section = sections.get(mapId);
                section.add(new Item(pin, pin.getLocationName(session)));
            }

            return sections.values();
        }

        private SectionCreator(Params params, Context context) {
            this.guide = params.getGuide();
            // The DAO session comes from the guide's database, opened with the given context; both
            // name lookups in createSections use it.
            this.session = guide.getDatabase(context).getSession();
            this.pins = params.pins;
        }
    }

    /**
     * List row that shows only the pin's location name and has no subtitle.
     */
    private static class Item implements MultipleChoiceView.Item {
        private final Pin pin;
        private final String title;

        private Item(Pin pin, String title) {
            this.pin = pin;
            this.title = title;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSubtitle() {
            return null;
        }

        @Override
        public boolean hasSubtitle() {
            return false;
        }
    }

    /**
     * One map's group of pins; title is its header, and guide supplies the id that a tapped pin is
     * dropped for.
     */
    private class Section extends ListSectionData<Item> implements MultipleChoiceView.ContentData<Item> {

        private final String title;
        private final Guide guide;

        private Section(String title, Guide guide) {
            this.title = title;
            this.guide = guide;
        }

        @Override
        public void onItemClick(Item item) {
            // finish is called before drop, but drop still runs with this activity as its context.
            finish();
            item.pin.drop(guide.getGuideId(), MultiplePinActivity.this);
        }
    }

}
