// Stand-in for the Facebook login SDK (a sign-in service): how a sign-in reports its outcome.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
