// Stand-in for com.franmontiel:attributionpresenter (Library; no Maven registry serves the library).
package com.franmontiel.attributionpresenter.entities;

/** Predefined attributions of common libraries. */
public enum Library {
    /**
     * Only six libraries are listed here, each under Apache 2.0; the real enum covers many more.
     */
    GSON("Gson", "Copyright 2008 Google Inc.", "https://github.com/google/gson"),
    OK_HTTP("OkHttp", "Copyright 2016 Square, Inc.", "https://github.com/square/okhttp"),
    PICASSO("Picasso", "Copyright 2013 Square, Inc.", "https://github.com/square/picasso"),
    RETROFIT("Retrofit", "Copyright 2013 Square, Inc.", "https://github.com/square/retrofit"),
    RX_JAVA("RxJava", "Copyright (c) 2016-present, RxJava Contributors.", "https://github.com/ReactiveX/RxJava"),
    RX_ANDROID("RxAndroid", "Copyright 2015 The RxAndroid authors", "https://github.com/ReactiveX/RxAndroid");

    private final Attribution attribution;

    Library(String name, String copyrightNotice, String website) {
        attribution = new Attribution.Builder(name).addCopyrightNotice(copyrightNotice)
                .addLicense(License.APACHE).setWebsite(website).build();
    }

    public Attribution getAttribution() {
        return attribution;
    }
}
