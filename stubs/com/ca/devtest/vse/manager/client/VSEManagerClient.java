// Stand-in for the DevTest VSE Manager client (not available outside DevTest): the registry's REST API over
// retrofit/okhttp, JSON through gson.
package com.ca.devtest.vse.manager.client;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Future;

import com.google.gson.Gson;
import com.itko.lisa.invoke.api.coordinator.VseList;
import com.itko.lisa.invoke.api.coordinator.VseVirtualService;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Response;

public class VSEManagerClient {

    private static final String VSES = "/VSEs/";

    private static final MediaType JSON = MediaType.get("application/json");

    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    private static final Gson GSON = new Gson();

    private final String registryURL;

    private final String username;

    private final String password;

    private final RegistrySSLConfig registrySSLConfig;

    private final RegistrySSLConfig vsSSLConfig;

    private VSEManagerClientDelegate delegate;

    public VSEManagerClient(String registryURL, String username, String password, RegistrySSLConfig registrySSLConfig,
            RegistrySSLConfig vsSSLConfig) {
        this.registryURL = registryURL;
        this.username = username;
        this.password = password;
        this.registrySSLConfig = registrySSLConfig;
        this.vsSSLConfig = vsSSLConfig;
    }

    /**
     * The base URL of the VSE that a link of it points into: the link up to the segment after /VSEs/.
     */
    public static String getVseServerName(String link) {
        int start = link.indexOf(VSES);
        int end = start < 0 ? -1 : link.indexOf('/', start + VSES.length());
        return end < 0 ? link : link.substring(0, end);
    }

    public RegistrySSLConfig getVsSSLConfig() {
        return vsSSLConfig;
    }

    public VseList getVseList() throws IOException {
        Response<ResponseBody> response = delegate().getVseList().execute();
        if (response.code() == 401) {
            throw new NotAuthorizedException("Not authorized", response);
        }
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + ": " + response.errorBody().string());
        }
        try (ResponseBody body = response.body()) {
            return GSON.fromJson(body.charStream(), VseList.class);
        }
    }

    public Future<VseList> getVseListAsync() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return getVseList();
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        });
    }

    public Response<ResponseBody> put(String webTarget, String name, VseVirtualService virtualService)
            throws IOException {
        return delegate().put(webTarget + "/" + name, RequestBody.create(JSON, GSON.toJson(virtualService))).execute();
    }

    public Response<ResponseBody> invokeAction(String serviceURL, String action) throws IOException {
        return delegate().post(serviceURL + "/actions/" + action, RequestBody.create(JSON, "{}")).execute();
    }

    public Response<ResponseBody> delete(String serviceURL) throws IOException {
        return delegate().delete(serviceURL).execute();
    }

    public Response<ResponseBody> deployMar(String webTarget, File marFile) throws IOException {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", marFile.getName(), RequestBody.create(OCTET_STREAM, marFile)).build();
        return delegate().post(webTarget + "/actions/deployMar", body).execute();
    }

    public Response<ResponseBody> createService(String webTarget, File file, String name, String port, Boolean useSSL,
            boolean update) throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file));
        if (name != null) {
            builder.addFormDataPart("name", name);
        }
        if (port != null) {
            builder.addFormDataPart("port", port);
        }
        if (useSSL != null) {
            builder.addFormDataPart("useSSL", useSSL.toString());
        }
        String url = webTarget + "/createService";
        return (update ? delegate().put(url, builder.build()) : delegate().post(url, builder.build())).execute();
    }

    private synchronized VSEManagerClientDelegate delegate() throws IOException {
        if (delegate == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(ConsoleLogger.getInstance());
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            try {
                delegate = (VSEManagerClientDelegate) ServiceHelper.createService(VSEManagerClientDelegate.class,
                        registryURL, registrySSLConfig, username, password, new Interceptor[] { logging });
            } catch (Exception e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        return delegate;
    }
}
