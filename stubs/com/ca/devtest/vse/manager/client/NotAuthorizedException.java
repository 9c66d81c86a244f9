// Stand-in for the DevTest VSE Manager client's NotAuthorizedException (not available outside DevTest): the registry
// answered 401.
package com.ca.devtest.vse.manager.client;

import retrofit2.Response;

public class NotAuthorizedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotAuthorizedException(String message, Response<?> response) {
        super(message + " (HTTP " + response.code() + ")");
    }
}
