// Stand-in for the DevTest VSE Manager client's ServiceHelper (not available outside DevTest): builds the retrofit
// service on okhttp, with Basic authentication, the registry SSL key and the given interceptors.
package com.ca.devtest.vse.manager.client;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class ServiceHelper {

    private ServiceHelper() {
    }

    public static Object createService(Class<?> serviceClass, String baseUrl, RegistrySSLConfig sslConfig,
            String username, String password, Interceptor[] interceptors) throws Exception {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (username != null) {
            String credentials = Credentials.basic(username, password == null ? "" : password);
            builder.addInterceptor(chain -> chain.proceed(
                    chain.request().newBuilder().header("Authorization", credentials).build()));
        }
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        if (sslConfig != null && sslConfig.getKeystoreFile() != null && !sslConfig.getKeystoreFile().trim().isEmpty()) {
            KeyStore keystore = loadKeystore(sslConfig.getKeystoreFile(), sslConfig.getKeystorePassword().toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keystore, sslConfig.getAliasPassword().toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keystore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            builder.sslSocketFactory(context.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0]);
        }
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        return new Retrofit.Builder().baseUrl(url).client(builder.build()).build().create(serviceClass);
    }

    private static KeyStore loadKeystore(String file, char[] password) throws Exception {
        Exception failure = null;
        for (String type : new String[] { "JKS", "PKCS12" }) {
            try (InputStream in = new FileInputStream(file)) {
                KeyStore keystore = KeyStore.getInstance(type);
                keystore.load(in, password);
                return keystore;
            } catch (Exception e) {
                failure = e;
            }
        }
        throw failure;
    }
}
