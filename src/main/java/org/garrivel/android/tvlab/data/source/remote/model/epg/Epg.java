/*
 * Gson-mapped programme guide entry with start and end Unix times, a raw programme text and a
 * flag, from which a title and a description are derived lazily. getTitle and getDescription each
 * call setTitleAndDescription when their own field is still null. That call fills both fields at
 * once from the text split on newlines.
 */
package org.garrivel.android.tvlab.data.source.remote.model.epg;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Epg {

    @SerializedName("id")
    private String id;
    @SerializedName("ut_start")
    private Long utStart;
    @SerializedName("ut_end")
    private Long utEnd;
    @SerializedName("progname")
    private String progname;
    @SerializedName("lastxdays")
    private Boolean lastxdays;
    @SerializedName("t_start")
    private String tStart;
    private String title;
    private String description;

    public String getId() {
        return id;
    }

    public Long getUtStart() {
        return utStart;
    }

    public Long getUtEnd() {
        return utEnd;
    }

    public String getProgname() {
        return progname;
    }

    public String getTStart() {
        return tStart;
    }

    public Boolean getLastxdays() {
        return lastxdays;
    }

    public String getTitle() {
        if (title == null) setTitleAndDescription();
        return title;
    }

    public String getDescription() {
        if (description == null) setTitleAndDescription();
        return description;
    }

    // Takes the first line as the title and the second as the description, so "News\nLocal
    // report\nmore" gives "News" and "Local report" and drops the third line. A null or empty
    // progname sets both fields to empty strings, so the split is not repeated.
    private void setTitleAndDescription() {
        if (TextUtils.isEmpty(progname)) {
            title = "";
            description = "";
            return;
        }
        String[] split = progname.split("\n");
        // A text of only newlines, such as "\n", splits to an empty array because String.split
        // drops trailing empty strings.
        if (split.length == 0) {
            title = "";
            description = "";
            return;
        }
        title = split[0];
        description = split.length > 1 ? split[1] : "";
    }

}
