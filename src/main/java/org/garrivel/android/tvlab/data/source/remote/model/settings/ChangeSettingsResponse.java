/*
 * Gson-mapped reply to a settings change, carrying a Message, an Error and the server time, each
 * null when absent. Its time key is the camel-case "serverTime", unlike the "servertime" key read
 * by the other responses.
 */
package org.garrivel.android.tvlab.data.source.remote.model.settings;

import com.google.gson.annotations.SerializedName;

public class ChangeSettingsResponse {

  @SuppressWarnings("WeakerAccess")
  @SerializedName("message")
  private Message mMessage;

  @SuppressWarnings("WeakerAccess")
  @SerializedName("error")
  private Error mError;

  @SuppressWarnings("WeakerAccess")
  @SerializedName("serverTime")
  private Integer serverTime;

  public Message getMessage() {
    return mMessage;
  }

  public Error getError() {
    return mError;
  }

  public Integer getServerTime() {
    return serverTime;
  }

}
