package com.norrelio.util;

import com.norrelio.users.domain.User;

/**
 * Session contract: login state, the stored user and the access token, kept in shared preferences.
 */
public interface IPrefUtil {

    /**
     * Checks if user is logged in
     * @return true if is logged
     */
    boolean isLoggedIn();

    /**
     * Logs out deleting all data
     */
    void logOut();

    /**
     * Saves current user to Shared preferences
     * @param user user to be saved
     */
    void saveUser(User user);

    /**
     * Gets current access token
     * @return a String with the access token
     */
    String getToken();
}
