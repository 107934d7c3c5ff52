/*
 * Keeps the logged-in user's profile, token, notification settings and last known location in one
 * private SharedPreferences file, reached through a lazily created shared instance. A cached login
 * flag is derived from the stored token at construction, set by saveUser and cleared by logOut, so
 * it follows those calls rather than rereading storage. Location doubles are stored as raw long
 * bits. Every write goes through apply, which updates the in-memory values at once and persists
 * them later.
 */
package com.norrelio.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.norrelio.application.NorreLioApplication;
import com.norrelio.users.domain.User;

public class PrefUtil implements IPrefUtil {

    /**
     * Created on the first get() call; the constructor needs NorreLioApplication's context to be
     * available by then.
     */
    private static PrefUtil INSTANCE;

    /**
     * The only public key, so other code can refer to the token entry by name.
     */
    public static final String PREF_USER_TOKEN = "PREF_USER_TOKEN";
    private static final String PREF_USER_ID = "PREF_USER_ID";
    private static final String PREF_USERSOCIAL_ID = "PREF_USERSOCIAL_ID";
    private static final String PREF_USER_NAME = "PREF_USER_NAME";
    private static final String PREF_USER_SURNAME = "PREF_USER_SURNAME";
    private static final String PREF_USER_EMAIL = "PREF_USER_EMAIL";
    private static final String PREF_USER_GENDER = "PREF_USER_GENDER";
    private static final String PREF_USER_BIRTHDAY = "PREF_USER_BIRTHDAY";
    private static final String PREF_USER_PLATFORM = "PREF_USER_PLATFORM";
    private static final String PREF_USER_PHOTO = "PREF_USER_PHOTO";
    private static final String PREF_USER_RATEDAPP = "PREF_USER_RATEDAPP";
    private static final String PREF_USER_PROFILE = "PREF_USER_PROFILE";
    private static final String PREF_APP_ID = "PREF_APP_ID";
    private static final String PREF_RADIUS = "noti_radius";
    private static final String PREF_NOTI_UNREAD = "PREF_NOTI_UNREAD";
    private static final String PREF_LAT = "PREF_LAT";
    private static final String PREF_LNG = "PREF_LNG";
    private static final String PREFS_NAME = "HPH_PREFS";
    private static final String PREF_LAST_NOTIFY = "PREF_LAST_NOTIFY";

    private final SharedPreferences mPrefs;
    /**
     * Mirrors whether a non-empty token is stored at construction; afterwards only saveUser and
     * logOut change it.
     */
    private boolean mIsLoggedIn = false;

    private User user;
    private Activity activity;

    public static PrefUtil get() {
        if (INSTANCE == null) {
            INSTANCE = new PrefUtil();
        }
        return INSTANCE;
    }

    @Override
    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    private PrefUtil() {
        mPrefs = NorreLioApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Si hay al menos un token de usuario es que está logueado
        mIsLoggedIn = !TextUtils.isEmpty(mPrefs.getString(PREF_USER_TOKEN, null));
    }

    public User getUser() {
        // Builds a fresh User from storage on every call and keeps it in the field; missing
        // entries give id 0, an empty gender and birthday, and null for the rest.
        user = new User(
                mPrefs.getInt(PREF_USER_ID, 0),
                mPrefs.getString(PREF_USERSOCIAL_ID, null),
                mPrefs.getString(PREF_USER_NAME, null),
                mPrefs.getString(PREF_USER_SURNAME, null),
                mPrefs.getString(PREF_USER_EMAIL, null),
                mPrefs.getString(PREF_USER_GENDER, ""),
                mPrefs.getString(PREF_USER_BIRTHDAY, ""),
                mPrefs.getString(PREF_USER_PLATFORM, null),
                mPrefs.getString(PREF_USER_PHOTO, null),
                mPrefs.getString(PREF_USER_RATEDAPP, null),
                mPrefs.getString(PREF_USER_TOKEN, null),
                mPrefs.getString(PREF_USER_PROFILE, null),
                mPrefs.getString(PREF_APP_ID, null)
        );
        return user;
    }

    public void saveNotiRadius(int radius) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(PREF_RADIUS, radius);
        editor.apply();
    }

    public int getNotiRadius() {
        // Returns 5 until saveNotiRadius has stored a value.
        return mPrefs.getInt(PREF_RADIUS, 5);
    }

    public int getNotiUnread() {
        return mPrefs.getInt(PREF_NOTI_UNREAD, 0);
    }

    public void saveNotiUnread(int cant) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(PREF_NOTI_UNREAD, cant);
        editor.apply();
        Log.d("NOTIFYHPH", "saveNotiUnread: cant="+cant);
    }

    public void saveLocation(double lat, double lng) {
        SharedPreferences.Editor editor = mPrefs.edit();
        // SharedPreferences has no double type, so the exact 64-bit pattern is kept in a long;
        // getLocation reverses it.
        editor.putLong(PREF_LAT, Double.doubleToLongBits(lat));
        editor.putLong(PREF_LNG, Double.doubleToLongBits(lng));
        editor.apply();
    }

    public GeoLocation getLocation() {
        // An absent key yields bit pattern 0, which decodes to 0.0, so a never-saved location
        // reads as latitude and longitude 0.
        double lat = Double.longBitsToDouble(mPrefs.getLong(PREF_LAT, 0));
        double lng = Double.longBitsToDouble(mPrefs.getLong(PREF_LNG, 0));
        return GeoLocation.fromDegrees(lat, lng);
    }

    public String getLastNotify() {
        // Returns the string "0/0/0" when nothing has been saved.
        return mPrefs.getString(PREF_LAST_NOTIFY, "0/0/0");
    }

    public void saveLastNotify(String lastnoti) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(PREF_LAST_NOTIFY, lastnoti);
        editor.apply();
    }

    public String getName() {
        return mPrefs.getString(PREF_USER_NAME, null);
    }

    public String getPhoto() {
        return mPrefs.getString(PREF_USER_PHOTO, null);
    }

    public void saveIdUser(int idUsuario) {
        // Ids of zero or less are ignored, keeping the stored id; zero is also the value logOut
        // writes and the one getIdUser falls back to.
        if (idUsuario > 0) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(PREF_USER_ID, idUsuario);
            editor.apply();
        }
    }

    @Override
    public void saveUser(User user) {
        // A null user writes nothing and leaves the login flag as it was.
        if (user != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(PREF_USER_ID, user.getIdUser());
            editor.putString(PREF_USERSOCIAL_ID, user.getIdUserSocial());
            editor.putString(PREF_USER_NAME, user.getNameUser());
            editor.putString(PREF_USER_SURNAME, user.getSurnameUser());
            editor.putString(PREF_USER_EMAIL, user.getEmail());
            editor.putString(PREF_USER_GENDER, user.getUserGender());
            editor.putString(PREF_USER_BIRTHDAY, user.getBirthday());
            editor.putString(PREF_USER_PLATFORM, user.getLoginPlatform());
            editor.putString(PREF_USER_PHOTO, user.getUserPhotoUrl());
            editor.putString(PREF_USER_RATEDAPP, user.getRatedApp());
            editor.putString(PREF_USER_PROFILE, user.getIdProfiles());
            editor.putString(PREF_USER_TOKEN, user.getTokenId());
            editor.putString(PREF_APP_ID, user.getAppId());
            editor.apply();
            // Set after any non-null user is saved, whatever token it carries.
            mIsLoggedIn = true;
        }
    }

    public int getIdUser() {
        return mPrefs.getInt(PREF_USER_ID, 0);
    }

    @Override
    public String getToken() {
        return mPrefs.getString(PREF_USER_TOKEN, null);
    }

    @Override
    public void logOut() {
        // Notification radius, unread count, last-notify value and location are not touched, so
        // they survive a logout.
        mIsLoggedIn = false;
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(PREF_USER_ID, 0);
        // Putting null for a string removes that key, so later reads return their defaults; for
        // example, getToken gives null.
        editor.putString(PREF_USERSOCIAL_ID, null);
        editor.putString(PREF_USER_NAME, null);
        editor.putString(PREF_USER_SURNAME, null);
        editor.putString(PREF_USER_EMAIL, null);
        editor.putString(PREF_USER_GENDER, null);
        editor.putString(PREF_USER_BIRTHDAY, null);
        editor.putString(PREF_USER_PLATFORM, null);
        editor.putString(PREF_USER_PHOTO, null);
        editor.putString(PREF_USER_RATEDAPP, null);
        editor.putString(PREF_USER_PROFILE, null);
        editor.putString(PREF_USER_TOKEN, null);
        editor.putString(PREF_APP_ID, null);
        editor.apply();
    }
}
