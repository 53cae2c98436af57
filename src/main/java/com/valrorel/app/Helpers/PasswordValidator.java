package com.valrorel.app.Helpers;

import java.util.regex.Pattern;

/**
 * The password rule of sign-up and of the change-password dialog: 8 to 15 characters, with at
 * least one digit and one letter.
 */
public class PasswordValidator {

    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*[0-9])(?=.*[a-z,A-Z]).{8,15}$");

    private final String password;

    public PasswordValidator(String password) {
        this.password = password;
    }

    public boolean isValidPassword() {
        return PASSWORD_PATTERN.matcher(password).matches();
    }
}
