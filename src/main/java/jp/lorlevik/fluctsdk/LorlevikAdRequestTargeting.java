/*
 * Holds the user data for an ad request in mutable fields plus a sorted map of custom key-value
 * pairs, and carries them through a Parcel. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, or the values are read into the wrong fields. Enums travel by name
 * and booleans as the ints 1 and 0.
 */
package jp.lorlevik.fluctsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.TreeMap;
import java.util.Map;

/**
 * What the app tells the ad server about its user. Passed in mediation extras under "targeting",
 * so it is Parcelable.
 */
public class LorlevikAdRequestTargeting implements Parcelable {

    /**
     * getVal returns the string, e.g. "2" for FEMALE. The parcel stores name() instead.
     */
    public enum LorlevikGender {
        UNKNOWN("0"),
        MALE("1"),
        FEMALE("2");

        private final String val;

        LorlevikGender(String val) {
            this.val = val;
        }

        public String getVal() {
            return val;
        }
    }

    private String yob;
    private LorlevikGender gender;
    private String publisherProvidedId;
    /**
     * A TreeMap keeps the keys sorted, and with natural ordering it throws NullPointerException
     * for a null key. getCustomKeyValues returns this same map, so changes made through it change
     * the targeting.
     */
    private final Map<String, String> customKeyValues = new TreeMap<>();
    private boolean childDirectedTreatmentRequired;
    private boolean underAgeOfConsent;
    private MaxAdContentRating maxAdContentRating;

    public LorlevikAdRequestTargeting() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A null name restores a null enum
     * without calling valueOf, and a name that matches no constant makes valueOf throw
     * IllegalArgumentException.
     */
    protected LorlevikAdRequestTargeting(Parcel in) {
        yob = in.readString();
        String genderName = in.readString();
        gender = genderName == null ? null : LorlevikGender.valueOf(genderName);
        publisherProvidedId = in.readString();
        // readMap fills the existing TreeMap, so the entries read back are sorted by key again.
        in.readMap(customKeyValues, String.class.getClassLoader());
        // Any int other than 1 reads as false.
        childDirectedTreatmentRequired = in.readInt() == 1;
        underAgeOfConsent = in.readInt() == 1;
        String ratingName = in.readString();
        maxAdContentRating = ratingName == null ? null : MaxAdContentRating.valueOf(ratingName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(yob);
        // name() is written, not getVal, so that valueOf can map it back to the constant.
        dest.writeString(gender == null ? null : gender.name());
        dest.writeString(publisherProvidedId);
        dest.writeMap(customKeyValues);
        dest.writeInt(childDirectedTreatmentRequired ? 1 : 0);
        dest.writeInt(underAgeOfConsent ? 1 : 0);
        dest.writeString(maxAdContentRating == null ? null : maxAdContentRating.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LorlevikAdRequestTargeting> CREATOR = new Creator<LorlevikAdRequestTargeting>() {
        @Override
        public LorlevikAdRequestTargeting createFromParcel(Parcel in) {
            return new LorlevikAdRequestTargeting(in);
        }

        @Override
        public LorlevikAdRequestTargeting[] newArray(int size) {
            return new LorlevikAdRequestTargeting[size];
        }
    };

    public String getYOB() {
        return yob;
    }

    public void setYOB(String yob) {
        this.yob = yob;
    }

    public LorlevikGender getGender() {
        return gender;
    }

    public void setGender(LorlevikGender gender) {
        this.gender = gender;
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public void setPublisherProvidedId(String publisherProvidedId) {
        this.publisherProvidedId = publisherProvidedId;
    }

    public Map<String, String> getCustomKeyValues() {
        return customKeyValues;
    }

    /**
     * Adding a key that is already present replaces its earlier value.
     */
    public void addCustomKeyValue(String key, String value) {
        customKeyValues.put(key, value);
    }

    public boolean isChildDirectedTreatmentRequired() {
        return childDirectedTreatmentRequired;
    }

    public void setIsChildDirectedTreatmentRequired(boolean required) {
        this.childDirectedTreatmentRequired = required;
    }

    public boolean isUnderAgeOfConsent() {
        return underAgeOfConsent;
    }

    public void setIsUnderAgeOfConsent(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    /**
     * The rating is parcelled by name after the two booleans.
     */
    public void setMaxAdContentRating(MaxAdContentRating maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }
}
