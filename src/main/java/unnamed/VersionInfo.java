/*
 * Gson model for one version entry; the no-argument constructor gives version 0.1 when the JSON
 * omits that key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    @SerializedName("version")
    float version;
    public Boolean enabled;

    public VersionInfo() {
        version = 0.1f;
    }

    public float getVersion() {
        return version;
    }

    public void setVersion(float version) {

        this.version = version;
    }

}
