/*
 * Supplies one fixed username and password, given to the constructor, whenever the Java networking
 * layer asks this Authenticator for credentials. A null password throws in
 * getPasswordAuthentication.
 */
package com.talbeza.android.sh_bleach.common;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class MGConnectionManager$BasicAuthenticator extends Authenticator
{
    private String username;
    private String password;

    MGConnectionManager$BasicAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this.username, this.password.toCharArray());
    }
}
