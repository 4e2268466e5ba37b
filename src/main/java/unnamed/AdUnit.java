/*
 * Gson-mapped ad unit holding an id, an active marker, a weight and a time value, with getters,
 * setters and a short debug string.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AdUnit {
    @SerializedName("id")
    public String identifier;
    /**
     * The active marker and weight stay strings, so readers must parse them; Time is the only
     * capitalised key.
     */
    @SerializedName("isActive")
    public String active;
    @SerializedName("weight")
    public String weight;
    @SerializedName("Time")
    public int time;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        // Prints only the active marker and the id, leaving out weight and time.
        return "ClassPojo [isActive = " + active + ", id = " + identifier + "]";
    }
}
