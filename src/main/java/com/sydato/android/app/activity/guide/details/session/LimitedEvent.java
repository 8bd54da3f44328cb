/*
 * Nullable registration fields of an event, which EventLimitedData reads and fills with defaults
 * when they are missing.
 */
package com.sydato.android.app.activity.guide.details.session;

import org.joda.time.LocalDateTime;

public interface LimitedEvent {
     Integer getMaxCapacity();
     Boolean getRequireLogin();
     Boolean getWaitlist();
     Integer getRegisteredAttendees();
     LocalDateTime getLocalRegistrationStartTime();
}
