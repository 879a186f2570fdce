// Stand-in for the Kakao login SDK v1 (not served here): the signed-in Kakao user's profile.
package com.kakao.usermgmt.response;

import com.kakao.util.OptionalBoolean;

public class MeV2Response {
    private final long id;
    private final String thumbnailImagePath;
    private final String profileImagePath;

    public MeV2Response(long id, String thumbnailImagePath, String profileImagePath) {
        this.id = id;
        this.thumbnailImagePath = thumbnailImagePath;
        this.profileImagePath = profileImagePath;
    }

    public long getId() {
        return id;
    }

    public String getThumbnailImagePath() {
        return thumbnailImagePath;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    // The stand-in's accounts are never linked to the app beforehand.
    public OptionalBoolean hasSignedUp() {
        return OptionalBoolean.FALSE;
    }
}
