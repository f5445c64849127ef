/*
 * Gson-mapped search hit with programme and channel ids, start and end Unix seconds, a name and a
 * description, all as public fields. toString turns the start time and the name into one display
 * line.
 */
package org.garrivel.android.tvlab.data.source.remote.model.epg;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Mirrors the TVLab search API's response.
 */
@SuppressWarnings("ALL")
public class EpgSearchResultItem {

  /**
   * The pattern gives day of month, short month name, three spaces, then 24-hour time, using the
   * default locale and time zone.
   */
  private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM   HH:mm");

  @SuppressWarnings("WeakerAccess")
  @SerializedName("id")
  public String programId;

  @SuppressWarnings("WeakerAccess")
  @SerializedName("channel_id")
  public String channelId;

  @SuppressWarnings("WeakerAccess")
  @SerializedName("ut_start")
  public Long utStart;

  @SuppressWarnings("WeakerAccess")
  @SerializedName("ut_end")
  public Long utEnd;

  @SerializedName("name")
  public String name;

  @SerializedName("description")
  public String description;


  // Used by the Gson deserializer.
  public EpgSearchResultItem() {}

  /**
   * Leaves channelId, utEnd and description null.
   */
  public EpgSearchResultItem(String programId, Long utStart, String name) {
    this.programId = programId;
    this.utStart = utStart;
    this.name = name;
  }

  @Override
  public String toString()
  {
    // utStart is in seconds and Date expects milliseconds, hence the factor of 1000. A null start
    // drops the date and its spacer, and a null name becomes empty.
    return (utStart != null ? dateFormatter.format(new Date(utStart * 1000)) + "   " : "")
         + (name != null ? name : "");
  }

}
