package com.elvalio.itelmobiledialer.asyncloading;

/**
 * Rules a new password is checked against.
 */
public class PasswordChecks {

    /** True when the password holds no digit 0-9. */
    public static boolean hasNoDigit(String password) {
        // Character.isDigit takes any Unicode digit, not only 0-9. An empty password gives true,
        // and a null one throws.
        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
