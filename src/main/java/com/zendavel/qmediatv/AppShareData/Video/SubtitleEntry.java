/*
 * Holds one subtitle choice for a video, with a display name, an option code from the
 * SUBTITILE_TYPE_ constants, and source details (language, sites, url, path, embedded track id,
 * status), and moves it across Android Parcels. Each constructor fills a different subset of
 * fields. The rest keep their defaults: empty strings, option SUBTITILE_TYPE_UNKNOWN and
 * embeddedId 0. writeToParcel and the Parcel constructor must keep the same eight-field order,
 * because a Parcel carries values by position, not by name.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import android.os.Parcel;
import android.os.Parcelable;

public class SubtitleEntry implements Parcelable {
    /**
     * Codes for subtitleOption: two negative markers and source kinds numbered 0 to 7. Nothing
     * here checks that a stored option is one of them, because the constructors and
     * setSubtitleOption accept any int.
     */
    public static final int SUBTITILE_TYPE_UNKNOWN          = -1;
    public static final int SUBTITILE_TYPE_DISABLE          = -2;
    public static final int SUBTITILE_TYPE_SAME_FOLDER      = 0;
    public static final int SUBTITILE_TYPE_DOWNLOAD         = 1;
    public static final int SUBTITILE_TYPE_IMPORT           = 2;
    public static final int SUBTITILE_TYPE_IMPORT_LOCAL     = 3;
    public static final int SUBTITILE_TYPE_LOCAL_FILE_SYSTEM= 4;
    public static final int SUBTITILE_TYPE_ONLINE_SEARCH    = 5;
    public static final int SUBTITILE_TYPE_EMBEDDED         = 6;
    public static final int SUBTITILE_TYPE_EMBEDDED_ONLINE  = 7;

    private String subtitleName = "";
    private int subtitleOption = SUBTITILE_TYPE_UNKNOWN;
    /**
     * Stays at 0 when built by a constructor that takes no id.
     */
    private int embeddedId;
    private String language = "";
    private String sites = "";
    private String url = "";
    private String status = "";
    private String path = "";

    public SubtitleEntry(){
    }
    public SubtitleEntry(String subtitleName, int option){
        this.subtitleName = subtitleName;
        this.subtitleOption = option;
    }
    public SubtitleEntry(String subtitleName, int option, String path){
        this.subtitleName = subtitleName;
        this.subtitleOption = option;
        this.path = path;
    }
    public SubtitleEntry(String subtitleName, int option, int embeddedId){
        this.subtitleName = subtitleName;
        this.embeddedId = embeddedId;
        this.subtitleOption = option;
    }
    /**
     * Sets every field except path, which stays empty.
     */
    public SubtitleEntry(String subtitleName, int option, String language,
                         String sites, String url, int embeddedId, String status){
        this.subtitleName = subtitleName;
        this.subtitleOption = option;
        this.language = language;
        this.sites = sites;
        this.url = url;
        this.embeddedId = embeddedId;
        this.status = status;
    }
    public SubtitleEntry(String subtitleName, int option, String language, String sites, String url){
        // Delegates with embeddedId 0 and status "1"; path stays empty.
        this(subtitleName, option, language, sites, url, 0, "1");
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, option, language, sites, url, path,
     * embeddedId, status. A new field must go in at the same position in both methods, or every
     * later value is read from the wrong slot.
     */
    protected SubtitleEntry(Parcel in) {
        subtitleName = in.readString();
        subtitleOption = in.readInt();
        language = in.readString();
        sites = in.readString();
        url = in.readString();
        path = in.readString();
        embeddedId = in.readInt();
        status = in.readString();
    }

    /**
     * Lets Parcel readers rebuild a SubtitleEntry through the Parcel constructor, or allocate an
     * array of them.
     */
    public static final Creator<SubtitleEntry> CREATOR = new Creator<SubtitleEntry>() {
        @Override
        public SubtitleEntry createFromParcel(Parcel in) {
            return new SubtitleEntry(in);
        }

        @Override
        public SubtitleEntry[] newArray(int size) {
            return new SubtitleEntry[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the entry carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string stored through a constructor or setter is written as null and read back as
        // null, not as the empty default.
        dest.writeString(subtitleName);
        dest.writeInt(subtitleOption);
        dest.writeString(language);
        dest.writeString(sites);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeInt(embeddedId);
        dest.writeString(status);
    }

    public String getSubtitleName() {
        return subtitleName;
    }

    public void setSubtitleName(String subtitleName) {
        this.subtitleName = subtitleName;
    }

    public int getSubtitleOption() {
        return subtitleOption;
    }

    public void setSubtitleOption(int subtitleOption) {
        this.subtitleOption = subtitleOption;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSites() {
        return sites;
    }

    public void setSites(String sites) {
        this.sites = sites;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getEmbeddedId() {
        return embeddedId;
    }

    public void setEmbeddedId(int embeddedId) {
        this.embeddedId = embeddedId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
