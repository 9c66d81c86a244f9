// Stand-in for the DevTest VSE Manager client's retrofit interface (not available outside DevTest): the calls on the
// registry's REST API.
package com.ca.devtest.vse.manager.client;

import okhttp3.Credentials;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface VSEManagerClientDelegate {

    String VSES_PATH = "api/Dcm/VSEs";

    @GET(VSES_PATH)
    Call<ResponseBody> getVseList();

    @GET(VSES_PATH)
    Call<ResponseBody> authenticate(@Header("Authorization") String credentials);

    default Call<ResponseBody> authenticate(String username, String password) {
        return authenticate(Credentials.basic(username, password));
    }

    @PUT
    Call<ResponseBody> put(@Url String url, @Body RequestBody body);

    @POST
    Call<ResponseBody> post(@Url String url, @Body RequestBody body);

    @DELETE
    Call<ResponseBody> delete(@Url String url);
}
