// Stand-in for com.franmontiel:attributionpresenter (Attribution; no Maven registry serves the library).
package com.franmontiel.attributionpresenter.entities;

import java.util.ArrayList;
import java.util.List;

/** One attributed library: name, copyright notices, licence names and website. */
public class Attribution {
    private final String name;
    private final List<String> copyrightNotices;
    private final List<String> licenses;
    private final String website;

    private Attribution(Builder builder) {
        name = builder.name;
        copyrightNotices = builder.copyrightNotices;
        licenses = builder.licenses;
        website = builder.website;
    }

    public String getName() {
        return name;
    }

    public List<String> getCopyrightNotices() {
        return copyrightNotices;
    }

    public List<String> getLicenses() {
        return licenses;
    }

    public String getWebsite() {
        return website;
    }

    public static class Builder {
        private final String name;
        private final List<String> copyrightNotices = new ArrayList<>();
        private final List<String> licenses = new ArrayList<>();
        private String website;

        public Builder(String name) {
            this.name = name;
        }

        public Builder addCopyrightNotice(String copyrightNotice) {
            copyrightNotices.add(copyrightNotice);
            return this;
        }

        public Builder addLicense(License license) {
            return addLicense(license.getLicenseName(), license.getLicenseUrl());
        }

        public Builder addLicense(String licenseName, String licenseUrl) {
            licenses.add(licenseName + " (" + licenseUrl + ")");
            return this;
        }

        public Builder setWebsite(String website) {
            this.website = website;
            return this;
        }

        public Attribution build() {
            return new Attribution(this);
        }
    }
}
