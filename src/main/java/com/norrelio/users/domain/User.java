/*
 * Holds one user's profile and login data as plain mutable fields, with a getter and setter for
 * each of the thirteen fields and no validation or conversion. Some constructor parameters and
 * accessors use other names than the fields they touch: loginId sets idUserSocial, provider sets
 * loginPlatform, profileId sets UserProfiles_idUserProfiles, and the birthday and rated accessors
 * read birthdayUser and ratedAppUser.
 */
package com.norrelio.users.domain;

public class User {
    /**
     * The only primitive field, so it can never be null and starts at 0 if never set. All other
     * fields are Strings that may be null.
     */
    private int idUser;
    private String idUserSocial;
    private String nameUser;
    private String surnameUser;
    private String email;
    private String userGender;
    private String birthdayUser;
    private String loginPlatform;
    private String userPhotoUrl;
    private String ratedAppUser;
    private String tokenId;
    private String UserProfiles_idUserProfiles;
    private String appId;

    /**
     * Copies each argument to its field in order. Arguments are stored as given, including nulls
     * and empty strings.
     */
    public User(int idUser, String loginId,String nameUser, String surnameUser, String email, String userGender, String birthdayUser, String provider, String userPhotoUrl, String ratedAppUser,String tokenId, String profileId, String appId) {
        this.idUser = idUser;
        this.idUserSocial = loginId;
        this.nameUser = nameUser;
        this.surnameUser = surnameUser;
        this.email = email;
        this.userGender = userGender;
        this.birthdayUser = birthdayUser;
        this.loginPlatform = provider;
        this.userPhotoUrl = userPhotoUrl;
        this.ratedAppUser = ratedAppUser;
        this.tokenId = tokenId;
        this.UserProfiles_idUserProfiles = profileId;
        this.appId = appId;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public String getIdUserSocial() {
        return idUserSocial;
    }

    public void setIdUserSocial(String loginId) {
        this.idUserSocial = loginId;
    }

    public String getNameUser() {
        return nameUser;
    }

    public void setNameUser(String nameUser) {
        this.nameUser = nameUser;
    }

    public String getSurnameUser() {
        return surnameUser;
    }

    public void setSurnameUser(String surnameUser) {
        this.surnameUser = surnameUser;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Reads and writes birthdayUser as a raw string. No date parsing or format check happens here.
     */
    public String getBirthday() {
        return birthdayUser;
    }

    public void setBirthday(String birthdayUser) {
        this.birthdayUser = birthdayUser;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getLoginPlatform() {
        return loginPlatform;
    }

    public void setLoginPlatform(String provider) {
        this.loginPlatform = provider;
    }

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * The rating state is kept as a String, so callers must compare its text rather than test a
     * boolean.
     */
    public String getRatedApp() {
        return ratedAppUser;
    }

    public void setRatedApp(String ratedAppUser) {
        this.ratedAppUser = ratedAppUser;
    }

    /**
     * Returns the profile id stored by the constructor's profileId argument or by setIdProfiles.
     */
    public String getIdProfiles() {
        return UserProfiles_idUserProfiles;
    }

    public void setIdProfiles(String idProfiles) {
        this.UserProfiles_idUserProfiles = idProfiles;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
