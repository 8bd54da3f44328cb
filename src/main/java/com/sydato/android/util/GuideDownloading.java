/*
 * Stands in for a guide while it downloads, holding identity and progress counters instead of a
 * bundle and summary. Passing null to the superclass skips app-database creation, and getSummary
 * returns null for it.
 */
package com.sydato.android.util;

public class GuideDownloading extends Guide {
    private final String productIdentifier;
    private final String name;
    private final int guideId;
    /**
     * Stays at Integer.MAX_VALUE until the real size is set, so downloaded/size stays near zero
     * before that.
     */
    private int size = Integer.MAX_VALUE;
    private int downloaded = 0;
    private final long mOwnerId;

    public GuideDownloading(String productIdentifier, int guideId, String name, long ownerId) {
        super(null, null);

        this.productIdentifier = productIdentifier;
        this.guideId = guideId;
        this.name = name;
        mOwnerId = ownerId;
    }

    @Override
    public String getProductIdentifier() {
        return productIdentifier;
    }

    @Override
    public int getGuideId() {
        return guideId;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }
}
