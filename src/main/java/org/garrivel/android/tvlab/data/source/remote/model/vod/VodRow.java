package org.garrivel.android.tvlab.data.source.remote.model.vod;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson-mapped film entry; the video lookup maps exist only after setVideos has been called.
 */
public class VodRow {

    @SerializedName("id")
    private String id;

    @SerializedName("dt_modify")
    private String dtModify;

    @SerializedName("name")
    private String name;

    @SerializedName("name_orig")
    private String nameOrig;

    @SerializedName("description")
    private String description;

    @SerializedName("poster")
    private String poster;

    @SerializedName("year")
    private String year;

    @SerializedName("country")
    private Country country;

    @SerializedName("vis")
    private String vis;

    @SerializedName("genre_str")
    private String genreStr;

    /**
     * The list of videos associated with this film
     */
    private List<VodVideo> videos;

    /**
     * Insertion-ordered lookup built by setVideos; stays null until then, and getVideoById allows
     * for that.
     */
    private Map<String, VodVideo> videoById;

    /**
     * Maps a video ID to its position in videos; used for next-video navigation.
     */
    private Map<String, Integer> videoIndexById;

    /**
     * Final and set only in the constructor, so no setter can change it.
     */
    private final String parentCode;


    /**
     * Other fields stay null until their setters are called or Gson fills them.
     */
    public VodRow(String id, String name, String poster, String parentCode) {
        this.id = id;
        this.name = name;
        this.poster = poster;
        this.parentCode = parentCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDtModify() {
        return dtModify;
    }

    public void setDtModify(String dtModify) {
        this.dtModify = dtModify;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameOrig() {
        return nameOrig;
    }

    public void setNameOrig(String nameOrig) {
        this.nameOrig = nameOrig;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public String getVis() {
        return vis;
    }

    public void setVis(String vis) {
        this.vis = vis;
    }

    public String getGenreStr() {
        return genreStr;
    }

    public void setGenreStr(String genreStr) {
        this.genreStr = genreStr;
    }

    /**
     * Set the list of videos associated with this film.
     * Also build the video index data.
     * @param videos list of VodVideo objects.
     */
    public void setVideos(List<VodVideo> videos) {
        // The list is kept by reference, so later changes to it are not reflected in the two maps.
        this.videos = videos;

        // Fresh maps each call, so entries from an earlier list never survive.
        this.videoById = new LinkedHashMap<>();
        this.videoIndexById = new LinkedHashMap<>();

        int index = 0;
        // A null list throws here. With duplicate IDs the last entry wins in both maps, so the
        // index points at the later duplicate.
        for(VodVideo vodVideo : videos) {
            this.videoById.put(vodVideo.getId(), vodVideo);
            this.videoIndexById.put(vodVideo.getId(), index);
            index++;
        }
    }

    public List<VodVideo> getVideos() {
        return videos;
    }

    /**
     * Find VOD video by its ID
     * @param id video ID
     * @return the VOD video object or <code>null</code> if not found
     */
    public VodVideo getVideoById(String id) {
        return videoById != null ? videoById.get(id) : null;
    }

    /**
     * Check if there is a video to be played after the given video.
     * @param current the current playable video.
     * @return <code>true</code> if there is a next video to be played.
     */
    public boolean hasNextVideo(VodVideo current) {
        // Unboxing throws if setVideos was never called or the ID is unknown. Example: with 3
        // videos, index 2 gives false.
        int currentVideoIndex = videoIndexById.get(current.getId());
        return currentVideoIndex < videos.size()-1;
    }

    /**
     * Get the next video after the given one for play back.
     * @param current the current playable video.
     * @return the next video after the given video in the list or <code>null</code>
     */
    public VodVideo getNextVideo(VodVideo current) {
        Integer currentVideoIndex = videoIndexById.get(current.getId());
        // Returns null for an unknown ID, for the last video, or if the list is empty. Before
        // setVideos, videoIndexById is null and this still throws.
        if(currentVideoIndex != null && currentVideoIndex!=videos.size()-1) {
            return videos.get(currentVideoIndex+1);
        } else {
            return null;
        }
    }

    public String getParentCode() {
        return parentCode;
    }
}
