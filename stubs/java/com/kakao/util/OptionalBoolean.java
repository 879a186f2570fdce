// Stand-in for the Kakao login SDK v1 (not served here): MeV2Response.hasSignedUp()'s answer.
package com.kakao.util;

public enum OptionalBoolean {
    FALSE
}
