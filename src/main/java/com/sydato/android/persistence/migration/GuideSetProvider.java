/*
 * Lets the migration turn a legacy row's product identifier into a guide, or skip the row when
 * there is none.
 */
package com.sydato.android.persistence.migration;

import com.sydato.android.util.Guide;

/** Finds a downloaded guide by product identifier; null when it is not on the device. */
public interface GuideSetProvider {

    Guide get(String productIdentifier);
}
