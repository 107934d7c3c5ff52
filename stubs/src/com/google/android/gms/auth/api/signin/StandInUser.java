/* Stand-in setting shared by the sign-in stand-ins (Google, Firebase, Facebook): the one user they sign in as. */
package com.google.android.gms.auth.api.signin;

/**
 * Read from system properties at each call: norrelio.signin.id, norrelio.signin.name ("Given
 * Family"), norrelio.signin.email and norrelio.signin.birthday (MM/dd/yyyy, as Facebook sends it).
 */
public final class StandInUser {

    private StandInUser() {
    }

    public static String id() {
        return System.getProperty("norrelio.signin.id", "1001");
    }

    public static String name() {
        return System.getProperty("norrelio.signin.name", "Ana Lopez");
    }

    public static String email() {
        return System.getProperty("norrelio.signin.email", "ana@example.org");
    }

    public static String birthday() {
        return System.getProperty("norrelio.signin.birthday", "01/31/1990");
    }

    /** The first word of the name. */
    public static String givenName() {
        String name = name();
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }

    /** The rest of the name after the first word, or "". */
    public static String familyName() {
        String name = name();
        int space = name.indexOf(' ');
        return space < 0 ? "" : name.substring(space + 1);
    }
}
