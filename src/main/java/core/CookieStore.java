package core;

import java.util.List;

import okhttp3.HttpUrl;

/**
 * Keeps the cookies of responses and gives them back for requests to the same URL.
 */
public interface CookieStore {
    void save(HttpUrl url, List cookies);

    List load(HttpUrl url);
}
