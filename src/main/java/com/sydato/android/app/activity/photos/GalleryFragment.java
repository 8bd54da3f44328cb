/*
 * Shows a swipeable gallery of one album's photos and lets the user report the photo on screen.
 * The fragment is retained, so onCreate reads the photo list from the guide's album persistence
 * and works out the start page from the arguments. onCreateView then hands both to a fresh
 * GalleryFragmentView. Reporting goes through a confirmation dialog; after it, the current photo's
 * id and the guide's product identifier are sent to the photo API with an empty third argument.
 */
package com.sydato.android.app.activity.photos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.Persistence;

import java.util.List;

import support_retrofit.ResponseCallback;
import support_retrofit.RetrofitError;
import support_retrofit.client.Response;

public class GalleryFragment extends ModuleFragment {

    private List<GuidePhoto> photos;
    private long albumId;
    private GalleryFragmentView view;
    private AlbumPersistence persistence;
    private int selectedIndex;

    /**
     * Kept as a field so the dialog's positive button routes to onConfirmReport.
     */
    private final DialogInterface.OnClickListener onConfirmReport = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int id) {
            onConfirmReport();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps photos and selectedIndex across configuration changes, while
        // views are rebuilt in onCreateView.
        setRetainInstance(true);

        persistence = Persistence.ALBUM_PERSISTENCE.get(getGuide().getGuideId());
        albumId = getArguments().getLong("albumId");
        if(needRefresh) {
            setPhotos();
        }
        // Needs photos loaded above, because getSelectedIndex searches that list.
        selectedIndex = getSelectedIndex();
    }

    /**
     * A photoId argument wins: its position in photos is returned, skipping null entries, e.g.
     * photoId 55 at position 3 yields 3. If the id is absent or not found, the index argument is
     * used, or -1 if none was given.
     */
    private int getSelectedIndex(){
        final Bundle arguments = getArguments();
        if(arguments.containsKey("photoId")){
            long photoId = arguments.getLong("photoId");

            for(int i = 0; i < photos.size(); i++){
                if(photos.get(i) != null){
                    if(photoId == photos.get(i).getId()){
                        return i;
                    }
                }
            }
        }
        return arguments.getInt("index", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = GalleryFragmentView.inflate(inflater, container, savedInstanceState);
        view.setGuideId(getGuide().getGuideId());
        view.setPhotos(photos);
        // -1 means no start page was asked for, so the pager keeps its default first page.
        if (selectedIndex >= 0) {
            view.setCurrentPage(selectedIndex);
        }
        return view.getView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.report_photo) {
            showReportPhotoConfirmDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addReportPhotoButton(menu);
    }

    private void addReportPhotoButton(Menu menu) {
        // The check avoids a second report entry when the options menu is built again.
        if (menu.findItem(R.id.report_photo) == null) {
            // 103 is the item's order within the menu; SHOW_AS_ACTION_NEVER keeps it in the
            // overflow.
            MenuItem menuItem = menu.add(Menu.NONE,R.id.report_photo , 103, R.string.REPORT_PHOTO);
            MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }
    }

    private void addDownloadPhotoButton(Menu menu) {
        if (menu.findItem(R.id.download_photo) == null) {
            MenuItem menuItem = menu.add(Menu.NONE,R.id.download_photo , 104, R.string.DOWNLOAD_PHOTO);
            MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }
    }

    private Dialog showReportPhotoConfirmDialog() {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.CONFIRM)
                .setMessage(R.string.PHOTO_REPORT)
                .setPositiveButton(R.string.CONFIRM_REPORT, onConfirmReport)
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    private void onConfirmReport() {
        reportPhoto();
    }

    private void reportPhoto(){
        String productIdentifier = getGuide().getProductIdentifier();
        // Reports whichever photo the pager shows when the user confirms, not when the dialog
        // opened.
        long photoId = view.getCurrentPhoto().getId();
        ApiUtil.newPhotoApi(getActivity()).reportPhoto(productIdentifier, photoId, "" , new ReportPhotoCallback());
    }

    /**
     * Success is ignored and failure only prints the stack trace, so the user sees no result
     * either way.
     */
    private class ReportPhotoCallback extends ResponseCallback {

        @Override
        public void success(Response response) {}

        @Override
        public void failure(RetrofitError error) {
            error.printStackTrace();
        }
    }

    // Photos are loaded only once per (retained) fragment instance.
    private boolean needRefresh = true;

    private void setPhotos(){
        needRefresh = false;
        photos = persistence.getPhotos(albumId);
    }

}
