/*
 * Builds the sign-up call. The setters collect optional avatar and cover images and profile text
 * as multipart parts. executeRequest sends them along with the provider, bundle id and credentials
 * inherited from CurrentUserRequest.
 */
package com.sydato.android.network;

import com.sydato.android.model.UserSignInResponse;

import java.io.File;

import support_retrofit.mime.TypedFile;
import support_retrofit.mime.TypedString;

public class CreateUserRequest extends CurrentUserRequest {
    private static final String IMAGE_MIME_TYPE = "";

    private TypedFile avatar;
    private TypedFile cover;

    private TypedString firstName;
    private TypedString lastName;
    private TypedString gender;

    /**
     * Each call replaces the previous file; avatar and cover share the same MIME type constant.
     */
    public void setAvatar(File file) {
        this.avatar = new TypedFile(IMAGE_MIME_TYPE, file);
    }

    public void setCover(File file) {
        this.cover = new TypedFile(IMAGE_MIME_TYPE, file);
    }

    public void setFirstName(String firstName) {
        // Null names and a null gender become empty parts. A field whose setter was never called,
        // including either image, stays null.
        this.firstName = firstName == null ? new TypedString("") : new TypedString(firstName);
    }

    public void setLastName(String lastName) {
        this.lastName = lastName == null ? new TypedString("") : new TypedString(lastName);
    }

    public void setGender(String gender) {
        this.gender = gender == null ? new TypedString("") : new TypedString(gender);
    }

    @Override
    protected UserSignInResponse executeRequest(AccountApi accountApi) {
        return accountApi.createUser(avatar, cover, firstName, lastName, gender, provider, bundleId, credentials);
    }
}
