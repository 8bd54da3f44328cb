/*
 * Exercises the discovery screen from a fresh launch: browsing a category, text search, typed
 * redeem codes, and a scanned code fed in by calling the scanner's result handler directly. The
 * static helpers wait until text is visible in a view tree, walk a tree for a guide card by
 * product identifier, type a code into the shared input and press Go, and run a download through
 * to the opened guide. The other discovery job tests reuse them. Each step that starts a screen is
 * followed by follow, which returns the started activity for the next checks.
 */
package com.sydato.android.app.activity.discovery;

import static com.sydato.android.GuideTestSupport.click;
import static com.sydato.android.GuideTestSupport.find;
import static com.sydato.android.GuideTestSupport.follow;
import static com.sydato.android.GuideTestSupport.launchTo;
import static com.sydato.android.GuideTestSupport.nextStarted;
import static com.sydato.android.GuideTestSupport.shows;
import static com.sydato.android.GuideTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.zxing.Result;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.CategoryActivity;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.discovery.browse.GuidePageView;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.util.GuideSet;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Browse a category, search, typed and scanned codes, from the app's launch. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {

    @Test
    public void aCategoryShowsItsGuides() throws Exception {
        View home = launchTo(DiscoveryActivity.class).getWindow().getDecorView();
        waitShown(home, "Conferences");
        // click matches visible text, so the category is found by its label.
        click(home, "Conferences");
        waitShown(follow(CategoryActivity.class).getWindow().getDecorView(), "Harbour Tech Conference 2027");
    }

    @Test
    public void searchShowsTheMatchingGuide() throws Exception {
        DiscoveryActivity discovery = launchTo(DiscoveryActivity.class);
        // The container switches the one input between search and code entry, through
        // activateSearch here and activateCode in typeCode.
        DiscoveryView view = (DiscoveryView) discovery.findViewById(R.id.container);
        view.activateSearch();
        ((TextView) discovery.findViewById(R.id.input)).setText("harbour");
        // Results arrive asynchronously. Once the matching guide shows, a guide whose name lacks
        // the query must be absent.
        waitShown(discovery.findViewById(R.id.search_results), "Harbour Tech Conference 2027");
        assertFalse(shows(discovery.findViewById(R.id.search_results), "Riverside"));
    }

    @Test
    public void aTypedCodeOpensItsDetailsAndAnEmptyOneIsRefused() throws Exception {
        DiscoveryActivity discovery = launchTo(DiscoveryActivity.class);
        typeCode(discovery, "");
        // An empty code starts no details screen.
        assertNull(nextStarted(DownloadDetailsActivity.class));
        typeCode(discovery, "RIVER2027");
        // The code reaches the details screen as its redeemCode extra.
        assertEquals("RIVER2027", follow(DownloadDetailsActivity.class).getIntent().getStringExtra("redeemCode"));
    }

    @Test
    public void aScannedCodeGoesTheTypedCodeWay() throws Exception {
        DiscoveryActivity discovery = launchTo(DiscoveryActivity.class);
        ZXingScannerView scanner = (ZXingScannerView) discovery.findViewById(R.id.scanner);
        // The scanner keeps its handler in a private field, so reflection reads it and hands over
        // a decoded result as a real scan would, without a camera.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(scanner)).handleResult(new Result("RIVER2027", null, null, null));
        // A scanned code yields the same redeemCode extra as a typed one.
        assertEquals("RIVER2027", follow(DownloadDetailsActivity.class).getIntent().getStringExtra("redeemCode"));
    }

    /**
     * Waits for the details screen's download button and taps it. It then polls GuideSet until a
     * downloaded guide with guideId exists, and only then follows the container activity.
     */
    static void downloadAndOpen(Activity details, final int guideId) throws Exception {
        waitShown(details.getWindow().getDecorView(), "Download Guide");
        click(details.getWindow().getDecorView(), "Download Guide");
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return GuideSet.get().getDownloadedWithId(guideId) != null;
            }
        });
        follow(ContainerActivity.class);
    }

    /**
     * Switches the container to code entry, sets the text and fires the IME Go action as the
     * keyboard would. Idle then runs the posted work, so a started activity can be checked right
     * after.
     */
    static void typeCode(Activity discovery, String code) {
        ((DiscoveryView) discovery.findViewById(R.id.container)).activateCode();
        TextView input = (TextView) discovery.findViewById(R.id.input);
        input.setText(code);
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        GuideTestSupport.idle();
    }

    /**
     * waitFor keeps calling shows until the text appears anywhere under root.
     */
    static void waitShown(final View root, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return shows(root, text);
            }
        });
    }

    /**
     * Depth-first search. Returns root if it is a GuidePageView whose item carries the given
     * productIdentifier. Otherwise it recurses into the children in order and returns the first
     * hit.
     */
    public static GuidePageView guideCard(View root, String pid) {
        // Cards whose item is null never match.
        if (root instanceof GuidePageView && ((GuidePageView) root).item != null && pid.equals(((GuidePageView) root).item.productIdentifier)) {
            return (GuidePageView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                GuidePageView found = guideCard(((android.view.ViewGroup) root).getChildAt(i), pid);
                if (found != null) return found;
            }
        }
        // Reached for leaf views and for groups with no matching descendant.
        return null;
    }
}
