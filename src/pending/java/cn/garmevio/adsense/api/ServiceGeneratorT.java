package cn.garmevio.adsense.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ServiceGeneratorT {

    /**
     * One client is shared by every service this class creates, so its settings apply to all of
     * them.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .b(100, TimeUnit.SECONDS)
            .c(60, TimeUnit.SECONDS)
            .a(60, TimeUnit.SECONDS)
            .a();

    /**
     * Each call builds a new Retrofit for the given base URL, with a scalars converter so
     * responses can be read as String.
     */
    public static <S> S createService(String baseUrl, Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.a())
                .a();
        return retrofit.create(serviceClass);
    }
}
