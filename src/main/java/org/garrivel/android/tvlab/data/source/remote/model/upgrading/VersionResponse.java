/*
 * Gson-mapped wrapper whose single "response" object carries the upgrade details; a missing object
 * leaves getResponse null, so callers must check it before reading the path, version or message.
 */
package org.garrivel.android.tvlab.data.source.remote.model.upgrading;

import com.google.gson.annotations.SerializedName;

/**
 * Published application version: where to get the package, its version code and release notes.
 */
public class VersionResponse {

    @SerializedName("response")
    private UpgradeInformation response;

    public UpgradeInformation getResponse() {
        return response;
    }

    public void setResponse(UpgradeInformation response) {
        this.response = response;
    }

    /**
     * Non-static inner class, so building one by hand needs an enclosing VersionResponse instance.
     * A missing version key leaves version at 0.
     */
    public class UpgradeInformation {

        @SerializedName("path")
        private String path;

        @SerializedName("version")
        private int version;

        @SerializedName("message")
        private String message;

        public UpgradeInformation(String path, int version, String message) {
            this.path = path;
            this.version = version;
            this.message = message;
        }

        public String getPath() {
            return path;
        }

        public int getVersion() {
            return version;
        }

        public String getMessage() {
            return message;
        }
    }
}
