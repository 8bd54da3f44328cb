/*
 * Fills a header with the guide's title, date line and icon from the DownloadDetails carried by
 * its DownloadDetailsContext. The child views are looked up once inflation finishes, and data is
 * loaded each time the view is attached or update is called. Images are loaded with Picasso using
 * the application context, and a placeholder icon is shown while loading and when no image URL
 * exists.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.DateUtil;
import com.squareup.picasso.Picasso;

public class DownloadDetailsHeaderView extends LinearLayout {

    private final DownloadDetailsContext detailsContext;

    private Context context;

    private TextView title;
    private TextView date;
    private ImageView icon;
    private ImageView cover;

    public DownloadDetailsHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.detailsContext = (DownloadDetailsContext) context ;
        // The base context is kept for loading images and formatting dates.
        this.context = detailsContext.getBaseContext();
    }

    public void update( DownloadDetails details ){
        loadData(details);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views have to be found here, before onAttachedToWindow calls loadData on them.
        bindView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        DownloadDetails guide = detailsContext.getDownloadDetails();
        loadData(guide);
    }

    private void bindView(){
        title = ((TextView) findViewById(R.id.guideTitle));
        date = ((TextView) findViewById(R.id.guideDate));
        icon = ((ImageView) findViewById(R.id.guideImage));
        cover = ((ImageView) findViewById(R.id.guide_cover));
    }


    private void loadData(DownloadDetails guide) {
        // A null guide leaves the header as it is rather than clearing it.
        if (guide != null) {
            setTitle(guide.getName());
            setSubTitle(makeDateString(guide));
            setLogo(guide.getImage());
        }
    }

    private void setTitle(String title) {
        // INVISIBLE rather than GONE keeps the header's layout from shifting when the title is
        // empty.
        this.title.setVisibility(TextUtils.isEmpty(title) ? INVISIBLE : VISIBLE);
        this.title.setText(title);
    }

    private void setSubTitle(String subtitle) {
        this.date.setVisibility(TextUtils.isEmpty(subtitle) ? INVISIBLE : VISIBLE);
        this.date.setText(subtitle);
    }

    private void setLogo(String logo) {
        if (!TextUtils.isEmpty(logo)) {
            Picasso.with(context.getApplicationContext()).load(logo).placeholder(R.drawable.guide_icon_placeholder_row).into(this.icon);
        } else {
            // With no URL, the placeholder drawable is loaded through Picasso as well, which
            // replaces any image still loading into this icon.
            Picasso.with(context.getApplicationContext()).load(R.drawable.guide_icon_placeholder_row).placeholder(R.drawable.guide_icon_placeholder_row).into(this.icon);
        }
    }

    private String makeDateString(DownloadDetails guide) {
        // An end date gives a range from the start date, a start date alone gives a single date
        // and time, and with neither the subtitle is empty and hidden.
        return (guide != null && guide.getEndDate() != null) ?
                DateUtil.formatDateRange(context.getApplicationContext(), guide.getStartDate(), guide.getEndDate()) :
                (guide != null && guide.getStartDate() != null) ?
                        DateUtil.formatDateTime(context.getApplicationContext(), guide.getStartDate()) : "";
    }
}
