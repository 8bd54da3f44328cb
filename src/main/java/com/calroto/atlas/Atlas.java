/*
 * Turns a user id into a display name through the app's participant provider. It falls back to the
 * id itself when there is no provider, no participant or no name.
 */
package com.calroto.atlas;

/** The UI kit's view of people: the app tells it who a user id is. */
public class Atlas {
    /** A person taking part in conversations. */
    public interface Participant {
        String getFirstName();

        String getLastName();
    }

    /** Looks up participants by user id; null when unknown. */
    public interface ParticipantProvider {
        Participant getParticipant(String userId);
    }

    /** "First Last", without blanks for missing parts; the user id when nobody is known. */
    public static String getFullName(ParticipantProvider provider, String userId) {
        Participant participant = provider == null ? null : provider.getParticipant(userId);
        if (participant == null) return userId;
        String first = participant.getFirstName() == null ? "" : participant.getFirstName();
        String last = participant.getLastName() == null ? "" : participant.getLastName();
        // Null parts count as empty, and trim drops the joining space. First "Ann" with a null
        // last name gives "Ann"; two empty parts give "", so the user id is returned.
        String name = (first + " " + last).trim();
        return name.isEmpty() ? userId : name;
    }
}
