// Stand-in for the Facebook login SDK (a sign-in service): the error a sign-in reports.
package com.facebook;

public class FacebookException extends RuntimeException {
}
