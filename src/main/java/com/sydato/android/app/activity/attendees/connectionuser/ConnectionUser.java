/*
 * Turns an invitation or an established connection into one view of the other party, with a status
 * of "inbound", "outbound" or "active". The static factories call getConnectionProfile to pick the
 * profile that is not the current user, and the constructor then copies that profile's fields.
 * compareTo orders lists of these users for display. writeToParcel and the Parcel constructor move
 * instances between Android components, so they must write and read the same fields in the same
 * order. The factories never set lastStatus or the incoming-request fields; those are left to
 * callers.
 */
package com.sydato.android.app.activity.attendees.connectionuser;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sydato.android.app.activity.attendees.connection.ConnectionGuide;
import com.sydato.android.app.activity.attendees.connection.UserAccount;
import com.sydato.android.app.activity.attendees.connection.UserProfile;
import com.sydato.android.app.activity.attendees.connection.invitation.Invitation;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnection;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.ParcelableUtil;
import com.sydato.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ConnectionUser implements PublicUser, Comparable<ConnectionUser>, Parcelable, Cloneable {
    /**
     * Holds invitation.id or userConnection.id, depending on which factory built the object, and
     * never the person's own id. These match the path ids that InvitationApi and UserConnectionApi
     * take.
     */
    private String connectionId;
    private ConnectionGuide connectionGuide;
    private String id;
    private String idLegacy;
    private String firstName;
    private String lastName;
    private String gender;
    /**
     * Set to "inbound", "outbound" or "active" by the factories, but setStatus and the Parcel
     * constructor can store any value.
     */
    private String status;
    private String avatarUrl;
    private String coverUrl;
    private String email;
    private String phoneNumber;
    private List<UserAccount> accountsList;

    private String company;
    private String position;
    private String contactEmail;
    private String website;

    /**
     * Kept apart from status and starts as null; only setLastStatus writes it.
     */
    private String lastStatus;

    /**
     * Neither factory sets these two fields and they are not parceled, so they start as false and
     * 0 and come back that way after a parcel round trip.
     */
    private boolean isIncomingRequest = false;
    private int incomingRequestItemPosition;

    /**
     * A null profile leaves every person field null, so the object then carries only connectionId,
     * guide and status. accountsList is the same list object as the profile's, so a change made
     * through either one shows in the other.
     */
    protected ConnectionUser(String connectionId,
                             UserProfile userProfile,
                             ConnectionGuide connectionGuide,
                             String status) {
        this.connectionId = connectionId;
        this.connectionGuide = connectionGuide;
        this.status = status;

        if (userProfile != null) {
            this.id = userProfile.id;
            this.idLegacy = userProfile.idLegacy;
            this.firstName = userProfile.firstName;
            this.lastName = userProfile.lastName;
            this.gender = userProfile.gender;
            this.avatarUrl = userProfile.avatar;
            this.coverUrl = userProfile.cover;
            this.email = userProfile.email;
            this.phoneNumber = userProfile.phoneNumber;
            this.company = userProfile.company;
            this.position = userProfile.position;
            this.contactEmail = userProfile.contactEmail;
            this.website = userProfile.website;
            this.accountsList = userProfile.accounts;
        }
    }

    /**
     * Returns null for a null invitation, when no other party is found, or when an id needed for
     * the direction check is missing. Example: current user "u1", inviter "u2", invitee "u1". The
     * inviter, passed as user1, does not match the current user, so the inviter is picked and the
     * status becomes "inbound".
     */
    public static ConnectionUser createConnectionUser(String currentUserId,
                                               String currentUserIdLegacy,
                                               Invitation invitation) {
        ConnectionUser connectionUser = null;

        if (invitation != null) {
            UserProfile connection = getConnectionProfile(currentUserId, currentUserIdLegacy,
                    invitation.inviter, invitation.invitee);

            // Returns null rather than guess a direction when any of these ids is missing.
            // connection.id and connection.idLegacy are dereferenced just below.
            if (connection == null || connection.id == null || connection.idLegacy == null
                    || invitation.inviter.id == null || invitation.inviter.idLegacy == null) {
                // if for some reason we couldn't get this invitation
                return connectionUser;
            }

            String status;
            // A match on either the id or the legacy id alone is enough to treat the other party
            // as the inviter, meaning the current user was the one invited.
            if (connection.id.equals(invitation.inviter.id)
                    || connection.idLegacy.equals(invitation.inviter.idLegacy)) {
                status = "inbound";
            } else {
                status = "outbound";
            }

            connectionUser = new ConnectionUser(invitation.id, connection, invitation.guide, status);
        }

        return connectionUser;
    }

    /**
     * Every user built from a connection gets the status "active" and the connection's id. The
     * result is null when getConnectionProfile finds no other party.
     */
    public static ConnectionUser createConnectionUser(String currentUserId,
                                               String currentUserIdLegacy,
                                               UserConnection userConnection) {
        ConnectionUser connectionUser = null;

        UserProfile connection = getConnectionProfile(currentUserId, currentUserIdLegacy,
                userConnection.user1, userConnection.user2);

        if (connection != null && userConnection != null) {
            connectionUser = new ConnectionUser(userConnection.id, connection, userConnection.guide,
                    "active");
        }

        return connectionUser;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String id) {
        this.connectionId = id;
    }

    public ConnectionGuide getConnectionGuide() {
        return connectionGuide;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getIdLegacy() {
        return idLegacy;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getName(Context context) {
        return LocaleUtil.getName(context, firstName, lastName);
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public String getStatus() {
        return status;
    }

    /**
     * compareTo sorts on this value, so re-sort any list that holds this user after changing it.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String getCompany() {
        return company;
    }

    @Override
    public String getPosition() {
        return position;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getWebsite() {
        return website;
    }

    public List<UserAccount> getAccountsList() {
        return accountsList;
    }

    /**
     * Same status sorts by last name, then first name; otherwise "inbound" comes first and every
     * other status after. Two differing non-inbound statuses are ordered by their status text.
     */
    @Override
    public int compareTo(ConnectionUser another) {
        // TextUtils.equals treats two nulls as equal, so users whose status is null are grouped
        // together and then sorted by name.
        if (TextUtils.equals(getStatus(), another.getStatus())) {
            // Example: two inbound users with the same last name fall through to a comparison of
            // their first names.
            if (TextUtils.equals(getLastName(), another.getLastName())) {
                return StringUtil.nullSafeCompare(getFirstName(), another.getFirstName());
            } else {
                return StringUtil.nullSafeCompare(getLastName(), another.getLastName());
            }
        } else if ("inbound".equals(getStatus())) {
            // If both users were "inbound", the first branch would already have taken them, so
            // here only this user is inbound.
            return -1;
        } else if ("inbound".equals(another.getStatus())) {
            return 1;
        } else {
            return StringUtil.nullSafeCompare(getStatus(), another.getStatus());
        }
    }

    /**
     * The invitation factory passes inviter and invitee as user1 and user2, and the connection
     * factory passes user1 and user2. currentUserId, currentUserIdLegacy, user1 and user2 are
     * dereferenced, so none of them may be null. A null id inside a profile only makes that
     * comparison false.
     */
    private static UserProfile getConnectionProfile(String currentUserId,
                                                    String currentUserIdLegacy,
                                                    UserProfile user1,
                                                    UserProfile user2) {

        // If the current user is on the user1 property, pick the user2 property
        // (or nothing if user2 is the current user as well);
        // otherwise pick the user1 property.
        UserProfile connection = null;

        if (currentUserId.equals(user1.id) || currentUserIdLegacy.equals(user1.idLegacy)) {
            if (!currentUserId.equals(user2.idLegacy) && !currentUserIdLegacy.equals(user2.idLegacy)) {
                connection = user2;

            }
        } else {
            // When the current user does not match user1, user1 is returned without looking at
            // user2.
            connection = user1;
        }

        return connection;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the private Parcel constructor.
     */
    public static final Parcelable.Creator<ConnectionUser> CREATOR
            = new Parcelable.Creator<ConnectionUser>() {
        @Override
        public ConnectionUser createFromParcel(Parcel in) {
            return new ConnectionUser(in);
        }

        @Override
        public ConnectionUser[] newArray(int size) {
            return new ConnectionUser[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    /**
     * Eleven strings are written in a fixed order that the Parcel constructor reads back in the
     * same order, so adding or moving a field means changing both methods. company, position,
     * contactEmail, website, lastStatus and the incoming-request fields are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtil.write(dest, connectionId);
        ParcelableUtil.write(dest, id);
        ParcelableUtil.write(dest, idLegacy);
        ParcelableUtil.write(dest, firstName);
        ParcelableUtil.write(dest, lastName);
        ParcelableUtil.write(dest, gender);
        ParcelableUtil.write(dest, status);
        ParcelableUtil.write(dest, avatarUrl);
        ParcelableUtil.write(dest, coverUrl);
        ParcelableUtil.write(dest, email);
        ParcelableUtil.write(dest, phoneNumber);

        // A flag byte of 1 or 0 comes before the guide so the reader knows whether an id and a
        // name follow. A null guide writes only the 0.
        if (connectionGuide != null) {
            dest.writeByte((byte) 1);
            ParcelableUtil.write(dest, connectionGuide.id);
            ParcelableUtil.write(dest, connectionGuide.name);
        } else {
            dest.writeByte((byte) 0);
        }

        // The accounts list uses the same flag scheme. writeList stores each UserAccount as a
        // Serializable value.
        if (accountsList != null) {
            dest.writeByte((byte) 1);
            dest.writeList(accountsList);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    @Override
    public String getLastStatus() {
        return lastStatus;
    }

    @Override
    public void setLastStatus(String status) {
        lastStatus = status;
    }

    public boolean getIsIncomingRequest() {
        return isIncomingRequest;
    }

    public void setIsIncomingRequest(boolean isIncomingRequest) {
        this.isIncomingRequest = isIncomingRequest;
    }

    public int getIncomingRequestItemPosition() {
        return incomingRequestItemPosition;
    }

    public void setIncomingRequestItemPosition(int incomingRequestItemPosition) {
        this.incomingRequestItemPosition = incomingRequestItemPosition;
    }

    /**
     * Reads exactly the order that writeToParcel wrote. Fields that are not parceled stay null,
     * false or 0.
     */
    private ConnectionUser(Parcel in) {
        this.connectionId = ParcelableUtil.readString(in);
        this.id = ParcelableUtil.readString(in);
        this.idLegacy = ParcelableUtil.readString(in);
        this.firstName = ParcelableUtil.readString(in);
        this.lastName = ParcelableUtil.readString(in);
        this.gender = ParcelableUtil.readString(in);
        this.status = ParcelableUtil.readString(in);
        this.avatarUrl = ParcelableUtil.readString(in);
        this.coverUrl = ParcelableUtil.readString(in);
        this.email = ParcelableUtil.readString(in);
        this.phoneNumber = ParcelableUtil.readString(in);

        if (in.readByte() == 1) {
            // Builds a new ConnectionGuide from the two strings rather than the object that was
            // written.
            this.connectionGuide = new ConnectionGuide();
            this.connectionGuide.id = ParcelableUtil.readString(in);
            this.connectionGuide.name = ParcelableUtil.readString(in);
        } else {
            this.connectionGuide = null;
        }

        if (in.readByte() == 1) {
            this.accountsList = new ArrayList<>();
            // readList fills the new list in place, so a list written empty comes back empty, not
            // null.
            in.readList(this.accountsList, null);
        } else {
            this.accountsList = null;
        }
    }
}
