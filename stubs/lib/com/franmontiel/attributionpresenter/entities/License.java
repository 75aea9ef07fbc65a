// Stand-in for com.franmontiel:attributionpresenter (License; no Maven registry serves the library).
package com.franmontiel.attributionpresenter.entities;

/** Well-known licences with their text URL. */
public enum License {
    APACHE("Apache License 2.0", "https://www.apache.org/licenses/LICENSE-2.0"),
    MIT("MIT License", "https://opensource.org/licenses/MIT");

    private final String licenseName;
    private final String licenseUrl;

    License(String licenseName, String licenseUrl) {
        this.licenseName = licenseName;
        this.licenseUrl = licenseUrl;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }
}
