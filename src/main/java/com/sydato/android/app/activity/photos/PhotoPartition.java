/*
 * Splits an album's photos into small, medium and large groups by like count and lays them out as
 * grid rows. The constructor runs the whole pipeline once. Photos above the album's average likes
 * are candidates; candidates above their own average become large and the rest medium.
 * redistribute() then moves medium or large photos into the small group until it holds enough
 * photos, the three groups are sorted newest first, and createPhotoRows() builds rows headed by
 * one medium or large photo or made of small photos only.
 */
package com.sydato.android.app.activity.photos;

import com.sydato.android.appguidedatabase.GuidePhoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Partition the photos into rows in preparation for adapting them into a grid.
 */
public class PhotoPartition {
    private final LinkedList<GuidePhoto> smallPhotos;
    private final LinkedList<GuidePhoto> mediumPhotos;
    private final LinkedList<GuidePhoto> largePhotos;
    private final List<PhotoRow> photoRows = new ArrayList<>();

    /**
     * Orders the most liked photo first.
     */
    private final Comparator<GuidePhoto> photoLikeComparator = new Comparator<GuidePhoto>() {
        @Override public int compare(GuidePhoto lhs, GuidePhoto rhs) {
            return rhs.getLikeCount().compareTo(lhs.getLikeCount());
        }
    };

    /**
     * Orders the most recently uploaded photo first.
     */
    private final Comparator<GuidePhoto> photoUploadedComparator = new Comparator<GuidePhoto>() {
        @Override public int compare(GuidePhoto lhs, GuidePhoto rhs) {
            return rhs.getUploaded().compareTo(lhs.getUploaded());
        }
    };

    public PhotoPartition(AlbumPersistence albumPersistence, Album album) {
        List<GuidePhoto> photos = albumPersistence.getPhotos(album.id);

        // Example: likes 0, 2, 4 and 10 average 4, so only the photo with 10 is a candidate; its
        // own average is 10, and since 10 > 10 is false it becomes medium, leaving no large
        // photos.
        double averageLikes = calculateAverage(photos);

        Partition firstPartition = partitionByThreshold(photos, averageLikes);

        smallPhotos = firstPartition.smallerGroup;

        List<GuidePhoto> mediumAndLargeCandidates = firstPartition.biggerGroup;

        double averageLargeLikes = calculateAverage(mediumAndLargeCandidates);

        Partition secondPartition = partitionByThreshold(mediumAndLargeCandidates,
                averageLargeLikes);

        mediumPhotos = secondPartition.smallerGroup;
        largePhotos = secondPartition.biggerGroup;

        redistribute();

        sortByUploaded();

        createPhotoRows();

        // The list written back keeps its original order; only the photos' row positions change,
        // because the groups are separate lists holding the same objects.
        albumPersistence.setPhotos(photos, album.id);

    }

    public double calculateAverage(List<GuidePhoto> photos) {
        int sum = 0;
        for (GuidePhoto photo : photos) {
            sum += photo.getLikeCount();
        }
        // An empty list gives 0/0.0, which is NaN rather than an exception; partitionByThreshold
        // then just returns two empty groups.
        return sum / (double) photos.size();
    }

    public Partition partitionByThreshold(List<GuidePhoto> photos, double threshold) {
        LinkedList<GuidePhoto> biggerPartition = new LinkedList<>();
        LinkedList<GuidePhoto> smallerPartition = new LinkedList<>();

        for (GuidePhoto photo : photos) {
            // The comparison is strict, so a photo exactly at the threshold goes to the smaller
            // group.
            if (photo.getLikeCount() > threshold) {
                biggerPartition.add(photo);
            } else {
                smallerPartition.add(photo);
            }
        }

        return new Partition(biggerPartition, smallerPartition);
    }

    private void sortByLike() {
        Collections.sort(smallPhotos, photoLikeComparator);
        Collections.sort(mediumPhotos, photoLikeComparator);
        Collections.sort(largePhotos, photoLikeComparator);
    }

    private void sortByUploaded() {
        Collections.sort(smallPhotos, photoUploadedComparator);
        Collections.sort(mediumPhotos, photoUploadedComparator);
        Collections.sort(largePhotos, photoUploadedComparator);
    }

    private void redistribute() {
        if (isValidDistribution()) {
            return;
        }

        // Sorting by likes makes removeLast take the least liked medium or large photo. Each pass
        // moves one photo into the small group; once medium and large are empty the check is 0 <=
        // small size, so the loop ends. In the example above, 1 medium against 3 small fails (4 >
        // 3), so that photo moves and 4 small remain.
        sortByLike();
        while (!isValidDistribution()) {
            if (!mediumPhotos.isEmpty()) {
                popLastPushToFirst(mediumPhotos, smallPhotos);
            } else if (!largePhotos.isEmpty()) {
                popLastPushToFirst(largePhotos, smallPhotos);
            }
        }
    }

    private void popLastPushToFirst(LinkedList<GuidePhoto> toPop, LinkedList<GuidePhoto> toPush) {
        GuidePhoto photo = toPop.removeLast();
        toPush.addFirst(photo);
    }

    private boolean isValidDistribution() {
        // Each large photo counts 2 and each medium photo 4 against the number of small photos.
        return (largePhotos.size() * 2 + mediumPhotos.size() * 4 <= smallPhotos.size());
    }

    public List<Integer> getViewTypes() {
        List<Integer> viewTypes = new ArrayList<>(photoRows.size());
        for (int i = 0; i < photoRows.size(); i++) {
            PhotoRow photoRow = photoRows.get(i);
            viewTypes.add(photoRow.getViewType(i));
        }

        return viewTypes;
    }

    private void createPhotoRows() {
        while (!smallPhotos.isEmpty()) {
            PhotoRow photoRow = getNextPhotoRow();
            fillInPhotoRow(photoRow);
            photoRows.add(photoRow);
        }

        // Set the row position of every photo in each row.
        for (int i = 0; i < photoRows.size(); i++) {
            PhotoRow row = photoRows.get(i);
            if (row.getBigPhoto() != null) {
                row.getBigPhoto().setRowPosition(i);
            }

            for (GuidePhoto photo : row.getSmallPhotos()) {
                photo.setRowPosition(i);
            }
        }
    }

    private PhotoRow getNextPhotoRow() {
        PhotoRow photoRow;
        // While both queues have photos, the more recently uploaded head wins, and ties go to the
        // large photo; a small-only row uses the double layout when more than four small photos
        // remain.
        if (largePhotos.isEmpty() || mediumPhotos.isEmpty()) {
            if (largePhotos.isEmpty() == false) {
                photoRow = new PhotoRow.Large(largePhotos.removeFirst());
            } else if (mediumPhotos.isEmpty() == false) {
                photoRow = new PhotoRow.Medium(mediumPhotos.removeFirst());
            } else {
                if (smallPhotos.size() > 4) photoRow = new PhotoRow.SmallDoubleRows();
                else photoRow = new PhotoRow.SmallSingleRow();
            }
        } else {
            if (largePhotos.peekFirst().getUploaded()
                    >= mediumPhotos.peekFirst().getUploaded()) {
                photoRow = new PhotoRow.Large(largePhotos.removeFirst());
            } else {
                photoRow = new PhotoRow.Medium(mediumPhotos.removeFirst());
            }
        }
        return photoRow;
    }

    private void fillInPhotoRow(PhotoRow photoRow) {
        List<GuidePhoto> smallPhotosForRow = new ArrayList<>();
        // Takes up to the row's capacity, so a row built near the end may get fewer small photos.
        for (int i = 0; i < photoRow.getNumberOfSmallPhotos(); i++) {
            if (!smallPhotos.isEmpty()) {
                smallPhotosForRow.add(smallPhotos.removeFirst());
            }
        }

        photoRow.setSmallPhotos(smallPhotosForRow);
    }

    private class Partition {
        public LinkedList<GuidePhoto> biggerGroup;
        public LinkedList<GuidePhoto> smallerGroup;

        public Partition(LinkedList<GuidePhoto> biggerGroup, LinkedList<GuidePhoto> smallerGroup) {
            this.biggerGroup = biggerGroup;
            this.smallerGroup = smallerGroup;
        }
    }

}
