/*
 * Holds the userId and userSn pair in memory only; both stay null until setUserProfile is called.
 */
package games.h365.sdk.auth;

public class UserProfileManager {
    private String userId;
    private String userSn;

    public void setUserProfile(String userId, String userSn) {
        this.userId = userId;
        this.userSn = userSn;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserSn() {
        return this.userSn;
    }
}
