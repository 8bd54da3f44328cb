/*
 * Header for the current guide, showing an icon, a title, two subtitles and a menu popup.
 * Construction looks up the guide and builds a presenter over persistence objects for its database
 * session and bundle data. Attaching finds the child views, binds the popup to the guide and fills
 * the views from the presenter.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.container.GuideHeaderMenuPopup;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.persistence.BundleLocationPersistence;
import com.sydato.android.persistence.BundlePersistence;
import com.sydato.android.persistence.GuidePersistence;
import com.sydato.android.persistence.VenuePersistence;
import com.sydato.android.ui.view.ImageSource;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.squareup.picasso.Picasso;

public class GuideHeaderView extends RelativeLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitle1View;
    private TextView subtitle2View;
    private ContainerActivity activity;
    private GuideHeaderPresenter presenter;
    private Picasso picasso;
    private GuideHeaderMenuPopup popup;
    private Guide guide;

    /**
     * Null hides the view entirely, since GONE frees its space. Any other text, even an empty
     * string, is shown.
     */
    private static void setText(TextView view, String text) {
        if (text == null) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
            view.setText(text);
        }
    }

    public GuideHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuideHeaderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Both constructors end here. The context must be the ContainerActivity, and the guide with
     * the activity's id must be among the downloaded guides, since its database is opened at once.
     */
    private void init(final Context context) {
        activity = (ContainerActivity) context;

        long guideId = activity.guideId;
        guide = GuideSet.get().getDownloadedWithId((int) guideId);
        DaoSession guideSession = guide.getDatabase(activity).getSession();
        Resources resources = activity.getResources();

        GuidePersistence guidePersistence = new GuidePersistence(guideSession);
        VenuePersistence venuePersistence = new VenuePersistence(guideSession);
        // Bundle data is read through the activity rather than through the guide's session.
        BundleLocationPersistence bundleLocationPersistence = new BundleLocationPersistence(activity);
        BundlePersistence bundlePersistence = new BundlePersistence(bundleLocationPersistence, resources);

        presenter = new GuideHeaderPresenter(guidePersistence, venuePersistence, bundlePersistence, guideId);
        picasso = Picasso.with(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        subtitle1View = (TextView) findViewById(R.id.subtitle1);
        subtitle2View = (TextView) findViewById(R.id.subtitle2);
        // Child lookups, the popup binding and the first refresh run on each attach, once the
        // layout's children are present.
        popup = new GuideHeaderMenuPopup(findViewById(R.id.headerMenuButton));
        popup.bind(guide, activity);
        refresh();
    }

    private void refresh() {
        Context context = getContext();
        ImageSource<ImageView> icon = presenter.getIcon(picasso);
        String title = presenter.getTitle();
        String subtitle1 = presenter.getSubtitle1(context);
        String subtitle2 = presenter.getSubtitle2(context);

        // Resource 0 clears any previous image when the presenter has no icon. Otherwise the image
        // source fills the view, loading through the Picasso instance built in init.
        if (icon == null) {
            iconView.setImageResource(0);
        } else {
            icon.set(iconView);
        }

        setText(titleView, title);
        setText(subtitle1View, subtitle1);
        setText(subtitle2View, subtitle2);
    }
}
