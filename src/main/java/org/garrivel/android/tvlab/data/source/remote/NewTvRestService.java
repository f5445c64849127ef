package org.garrivel.android.tvlab.data.source.remote;

import java.text.SimpleDateFormat;

import okhttp3.ResponseBody;

import org.garrivel.android.tvlab.data.source.remote.model.channels.ChannelList;
import org.garrivel.android.tvlab.data.source.remote.model.epg.ProgramGuideDay;
import org.garrivel.android.tvlab.data.source.remote.model.login.LoginInformation;
import org.garrivel.android.tvlab.data.source.remote.model.settings.ChangeSettingsResponse;
import org.garrivel.android.tvlab.data.source.remote.model.streaming.GetVideoStreamUrlResponse;
import org.garrivel.android.tvlab.data.source.remote.model.upgrading.VersionResponse;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodGenres;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodInfo;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodList;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodUrl;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface NewTvRestService {

    String SERVICE_URL = "http://backend.mediaservice.example/api/json2/";

    /**
     * Query name that carries the session ID on every call except login.
     */
    String QUERY_PARAM_SID = "MWARE_SSID";

    String QUERY_PARAM_PARENT_CODE = "pcode";

    /**
     * Default value for login's settings parameter.
     */
    String QUERY_PARAM_LOGIN_SETTINGS_DEFAULT = "all";

    /**
     * Value for changeStreamServer's variable argument.
     */
    String QUERY_PARAM_STREAM_SERVER = "stream_server";

    String UPGRADE_URL = "http://backend.mediaservice.example:8501/api/json/CheckNewUIVersion.php";

    /**
     * One SimpleDateFormat is shared through this interface constant. SimpleDateFormat is not
     * thread-safe, so concurrent callers must synchronize. It also uses the default locale and
     * time zone.
     */
    SimpleDateFormat DATE_FORMAT_PROGRAM_DAY = new SimpleDateFormat("ddMMyy");

    /**
     * The only call without a session ID. The session is expected to come from its
     * LoginInformation.
     */
    @GET("login.php")
    Observable<LoginInformation> login(
            @Query("login") String login,
            @Query("pass") String password,
            @Query("settings") String settings,
            @Query("stb") String serialNumber
    );

    // Live broadcasts -------------------------------------------------------------------------

    /**
     * Returns the list of available channel groups and channels within them, each channel
     * containing the information about its current program.
     *
     * @param sid Session ID, required
     * @return Observable to retrieve formatted {@link ChannelList} instance
     */
    @GET("channel_list.php")
    Observable<ChannelList> getAllChannels(
            @Query(QUERY_PARAM_SID) String sid
    );

    /**
     * Returns the URL for video streaming server.
     *
     * @param sid Session ID, required
     * @param channelId ID of a channel to get URL for, required
     * @return Observable to retrieve formatted {@link GetVideoStreamUrlResponse} instance
     */
    @GET("get_url.php")
    Observable<GetVideoStreamUrlResponse> getLiveVideoStreamUrl(
            @Query(QUERY_PARAM_SID) String sid,
            @Query("cid") String channelId,
            @Query("force_ts") Integer forceTimeshift,
            @Query("protect_code") String parentCode
    );

    // EPG -------------------------------------------------------------------------------------------

    /**
     * Returns the program schedule of a channel for the specified day.
     *
     * @param sid Session ID, required
     * @param channelId ID of channel to retrieve the schedule for
     * @param date Date of the schedule to retrieve, formatted as "DDMMYY"
     * @return Observable to retrieve formatted {@link ProgramGuideDay} instance
     */
    @GET("epg.php")
    Observable<ProgramGuideDay> getChannelSchedule(
            @Query(QUERY_PARAM_SID) String sid,
            @Query("cid") String channelId,
            @Query("day") String date
    );

    /**
     * Searches programs in TV Guide. Any of the optional parameters can be null.
     *
     * @param sid Session ID, required
     * @param channelId ID of channel to search the program in
     * @param text Text to search in program descriptions
     * @param fromDate Programs start date and time to search from; formatted as "DDMMYY"
     * @param toDate Programs start date and time to search until; formatted as "DDMMYY"
     * @return Observable to retrieve unparsed {@link okhttp3.ResponseBody} instance
     */
    @GET("epg_search.php")
    Observable<ResponseBody> searchPrograms(
            @Query(QUERY_PARAM_SID) String sid,
            @Query("channel") String channelId,
            @Query("search") String text,
            @Query("day_from") String fromDate,
            @Query("day_to") String toDate
    );

    // Archive ---------------------------------------------------------------------------------------

    /**
     * Returns the URL for video streaming server.
     *
     * @param sid Session ID, required
     * @param channelId ID of a channel to get URL for, required
     * @return Observable to retrieve formatted {@link GetVideoStreamUrlResponse} instance
     */
    @GET("get_url.php")
    Observable<GetVideoStreamUrlResponse> getArchiveVideoStreamUrl(
            @Query(QUERY_PARAM_SID) String sid,
            @Query("cid") String channelId,
            @Query("force_ts") Integer startTimestamp,
            @Query("protect_code") String parentCode,
            @Query("gmt") Long timezoneOffset
    );

    // VOD -------------------------------------------------------------------------------------------

    /**
     * Returns the VOD info object list for specified page number.
     *
     * @param sid Session ID, required
     * @param genreId ID of genre
     * @param page Page number of resulting archive (for pagination)
     * @param pageSize Number of VOD packs per page
     * @return Observable to retrieve formatted {@link VodList} instance
     */
    @GET("vod_list.php")
    Observable<VodList> getGenreVodList(
            @Query(QUERY_PARAM_SID) String sid,
            @Query("genre") String genreId,
            @Query("page") Integer page,
            @Query("nums") Integer pageSize
    );

    /**
     * Returns the VOD info object list filtered by search string.
     *
     * @param sid Session ID, required
     * @param genreId ID of genre
     * @param searchString Search string to filter by
     * @return Observable to retrieve formatted {@link VodList} instance
     */
    @GET("vod_list.php")
    Observable<VodList> searchGenreVodList(
            @Query(QUERY_PARAM_SID) String sid,
            @Query("genre") String genreId,
            @Query("query") String searchString
    );

    @GET("vod_info.php")
    Observable<VodInfo> getVodInfo(
            @Query(QUERY_PARAM_SID) String sid,
            @Query("id") String vodId
    );

    /**
     * The VOD ID is sent as "fileid" here but as "id" in getVodInfo.
     */
    @GET("vod_geturl.php")
    Observable<VodUrl> getVodUrl(
            @Query(QUERY_PARAM_SID) String sid,
            @Query("fileid") String vodId
    );

    @GET("vod_genres.php")
    Observable<VodGenres> getVodGenres(
            @Query(QUERY_PARAM_SID) String sid
    );

    // Settings --------------------------------------------------------------------------------------

    /**
     * Changes parent code to specified value.
     *
     * @param sid Session ID, required
     * @param variable Variable name for value
     * @param oldCode Old parent code value to compare to
     * @param newCode New parent code value to change to
     * @param repeatedCode New parent code value to check against
     * @return Observable to retrieve formatted {@link ChangeSettingsResponse} instance
     */
    @GET("settings_set.php")
    Observable<ChangeSettingsResponse> changeParentCode(
            @Query(QUERY_PARAM_SID) String sid,
            @Query("var") String variable,
            @Query("old_code") String oldCode,
            @Query("new_code") String newCode,
            @Query("confirm_code") String repeatedCode
    );

    /**
     * Changes stream server to specified value.
     *
     * @param sid Session ID, required
     * @param variable Variable name for value, set to "stream_server"
     * @param serverNumber New server number to select
     * @return Observable to retrieve formatted {@link ChangeSettingsResponse} instance
     */
    @GET("settings_set.php")
    Observable<ChangeSettingsResponse> changeStreamServer(
            @Query(QUERY_PARAM_SID) String sid,
            @Query("var") String variable,
            @Query("val") String serverNumber
    );

    // Information -----------------------------------------------------------------------------------

    @GET
    Observable<VersionResponse> getApplicationVersion(
            @Url String url
    );
}
