package br.com.calsalix.filetimestamp;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.helper.HttpConnection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.UncheckedIOException;

import store.ListingServer;

/**
 * The host's part for the update check (set in robolectric.properties, so the tests and the start
 * share it): the store's address goes to the listing page stand-in in stubs/store, started on first
 * use; every other address is left as it is.
 */
@Implements(value = Jsoup.class, isInAndroidSdk = false)
public class ShadowJsoup {
    private static final String STORE = "https://play.google.com/";

    @Implementation
    protected static Connection connect(String url) {
        if (url.startsWith(STORE)) {
            try {
                url = ListingServer.start() + "/" + url.substring(STORE.length());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return HttpConnection.connect(url);
    }
}
