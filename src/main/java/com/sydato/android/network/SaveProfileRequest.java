/*
 * Collects profile fields through setters and sends them in one saveProfile call with the user id
 * and a GBST authorization header. Fields are read only when executeRequest runs, so setters must
 * be called before the request executes; a field never set is passed as null.
 */
package com.sydato.android.network;

import com.sydato.android.app.activity.edit_settings.RequestBodyAppProfile;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.util.AccountUtil;

import java.io.File;

import support_retrofit.mime.TypedFile;
import support_retrofit.mime.TypedString;

public class SaveProfileRequest extends ApiRequest<SaveProfileResponse> {

    private static final String IMAGE_MIME_TYPE = "";

    private final String userId;
    private final String gbstHeader;
    private TypedFile avatar;
    private TypedString firstName;
    private TypedString lastName;
    private TypedString phoneNumber;
    private TypedString gender;
    private RequestBodyAppProfile appProfile;

    public void setAvatar(File avatar) {
        this.avatar = new TypedFile(IMAGE_MIME_TYPE, avatar);
    }

    public void setFirstName(String firstName) {
        // A null input still yields a TypedString, so after any setter call the field is non-null.
        this.firstName = firstName == null ? new TypedString("") : new TypedString(firstName);
    }

    public void setLastName(String lastName) {
        this.lastName = lastName == null ? new TypedString("") : new TypedString(lastName);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber == null ? new TypedString("") : new TypedString(phoneNumber);
    }

    public void setGender(String gender) {
        // The gender is converted first to the form the API expects, and a null conversion result
        // is replaced like the other fields.
        String genderValue = AccountUtil.convertGenderToNewAPI(gender);
        this.gender = genderValue == null ? new TypedString("") : new TypedString(genderValue);
    }

    public void setAppProfile(String company, String position, String website, String contact_email) {
        appProfile = new RequestBodyAppProfile(company, position, website, contact_email);
    }

    public SaveProfileRequest(String userId, String gbst) {
        this.userId = userId;
        // Example: a token abc becomes the header value "GBST abc".
        this.gbstHeader = "GBST " + gbst;
    }

    @Override
    protected SaveProfileResponse executeRequest(AccountApi api) {
        return api.saveProfile(userId, gbstHeader, avatar, firstName, lastName, phoneNumber, gender, appProfile);
    }
}
