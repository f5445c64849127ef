/*
 * Gson-mapped reply to a stream URL request, holding the url, the server time and the login
 * package's Error. Each field is null when missing from the JSON. The class does not itself decide
 * whether the url or the error applies.
 */
package org.garrivel.android.tvlab.data.source.remote.model.streaming;

import com.google.gson.annotations.SerializedName;

import org.garrivel.android.tvlab.data.source.remote.model.login.Error;

public class GetVideoStreamUrlResponse {

  @SuppressWarnings("WeakerAccess")
  @SerializedName("url")
  private String url;

  @SuppressWarnings("WeakerAccess")
  @SerializedName("servertime")
  private Integer serverTime;

  @SuppressWarnings("WeakerAccess")
  @SerializedName("error")
  private Error error;

  public String getUrl() {
    return url;
  }

  public Integer getServerTime() {
    return serverTime;
  }

  public Error getError() {
    return error;
  }

}
