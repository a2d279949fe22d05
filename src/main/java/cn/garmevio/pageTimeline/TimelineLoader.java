/*
 * Caches a user's per-day timeline counts and one day's timeline entries as JSON files under the
 * app storage path, and reads them back only when the stored user id equals
 * Configure.getPocoUid(). Each getter re-reads its file; loading the day data also sets selectDay,
 * and timeline entries are accepted only when the file's date equals selectDay, so the day data
 * has to be loaded first. The save methods delete the old file and then write JSON built by string
 * concatenation. Parsed lists are kept in public fields and returned again when a later read finds
 * no usable data.
 */
package cn.garmevio.pageTimeline;

import android.text.TextUtils;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.api.timeline.info.TimeDataInfo;
import cn.garmevio.jane.api.timeline.info.TimelineInfo;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineLoader
{
    /**
     * Last parsed lists; they stay null until a first successful load and are returned as they are
     * when a file is missing, belongs to another uid or fails to parse.
     */
    public List<TimelineInfo> timelineInfos;
    public List<TimeDataInfo> timeDataInfos;
    /**
     * Set from "select_day" in the day-data file and compared against by loadTimelineInfos and
     * getSelectedTimeDataInfo.
     */
    public String selectDay;

    public static TimelineLoader instance;

    /**
     * Both paths are built from Utils.getStoragePath() at the moment the loader object is created.
     */
    private String timeDataFilePath = Utils.getStoragePath()+"/PocoJane/appdata/Timeline/TimeDataLoader.json";
    private String timelineFilePath = Utils.getStoragePath()+"/PocoJane/appdata/Timeline/TimelineLoader.json";

    private TimelineLoader(){}

    public static TimelineLoader getInstance()
    {
        // Returns instance when it has been assigned, otherwise a new loader whose fields start
        // null, so selectDay and the cached lists belong to whichever object the caller receives.
        return instance==null ? new TimelineLoader() : instance;
    }

    public List<TimeDataInfo> getTimeDataInfos()
    {
        // Parses the file on every call instead of returning the timeDataInfos field directly.
        return loadTimeDataInfos();
    }

    public TimeDataInfo getSelectedTimeDataInfo()
    {
        TimeDataInfo timeDataInfo = null;
        // Reloading the day data first refreshes selectDay from the file before it is compared
        // below.
        List<TimeDataInfo> timeDataInfo_ = getTimeDataInfos();
        if (timeDataInfo_!=null && selectDay!=null) {
            for (int i=0; i<timeDataInfo_.size(); i++) {
                // Calling equals on selectDay tolerates entries whose timeline is null; as in
                // findByTimeline, the last match wins, and null is returned if nothing matches.
                timeDataInfo = selectDay.equals(timeDataInfo_.get(i).getTimeline()) ? timeDataInfo_.get(i) : timeDataInfo;
            }
        }
        return timeDataInfo;
    }

    public List<TimelineInfo> getTimelineInfos()
    {
        return loadTimelineInfos();
    }

    private List<TimeDataInfo> loadTimeDataInfos()
    {
        // With no file nothing is parsed and the earlier timeDataInfos, possibly null, is
        // returned.
        if (FileUtils.isFileExists(timeDataFilePath)) {
            String json = FileUtils.readFile(timeDataFilePath);
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("user_id")) {
                    // Data saved under a different uid is not loaded, so the cached list is left
                    // as it was.
                    if (object.getString("user_id").equals(getUserId())) {
                        if (object.has("select_day")) {
                            // selectDay keeps its previous value when the file has no such key.
                            selectDay = object.getString("select_day");
                        }
                        // The field is replaced before the array is read, so a JSONException
                        // partway through leaves it holding only the entries parsed so far.
                        timeDataInfos = new ArrayList<>();
                        // getJSONArray, getInt and getString throw JSONException for a missing key
                        // or a wrong type; this is caught below and only printed.
                        JSONArray infoArray = object.getJSONArray("timedatainfos");
                        for (int i=0; i<infoArray.length(); i++) {
                            TimeDataInfo timeDataInfo = new TimeDataInfo();
                            timeDataInfo.setCount(infoArray.getJSONObject(i).getInt("count"));
                            timeDataInfo.setTimeline(infoArray.getJSONObject(i).getString("timeline"));
                            timeDataInfos.add(timeDataInfo);
                        }
                    } else {
                        System.out.println("!!!!!!!! User Id Error !!!!!!!!");
                    }
                } else {
                    System.out.println("!!!!!!!! User Id Is Empty !!!!!!!!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return timeDataInfos;
    }

    private List<TimelineInfo> loadTimelineInfos()
    {
        if (FileUtils.isFileExists(timelineFilePath)) {
            String json = FileUtils.readFile(timelineFilePath);
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("user_id")) {
                    if (object.getString("user_id").equals(getUserId())) {
                        // A file without "date" throws here and jumps straight to the catch.
                        String date = object.getString("date");
                        // Entries are accepted only for the currently selected day; an unset
                        // selectDay or a different date leaves timelineInfos unchanged.
                        if (selectDay==null || TextUtils.isEmpty(selectDay) || !date.equals(selectDay)) {
                            System.out.println("!!!!!!!! SelectDate Is Dissimilarity !!!!!!!!");
                        } else {
                            timelineInfos = new ArrayList<>();
                            JSONArray infoArray = object.getJSONArray("timelineinfos");
                            for (int i=0; i<infoArray.length(); i++) {
                                TimelineInfo timelineInfo = new TimelineInfo();
                                timelineInfo.setArtId(infoArray.getJSONObject(i).getString("art_id"));
                                timelineInfo.setTime(infoArray.getJSONObject(i).getString("time"));
                                timelineInfo.setType(infoArray.getJSONObject(i).getInt("type"));
                                timelineInfo.setResolution(infoArray.getJSONObject(i).getString("resolution"));
                                timelineInfo.setCoverImgurl(infoArray.getJSONObject(i).getString("cover_img_url"));
                                // The "cover_img_url_145" value fills the small image URL.
                                timelineInfo.setSmallImgUrl(infoArray.getJSONObject(i).getString("cover_img_url_145"));
                                timelineInfo.setSourceImgUrl(infoArray.getJSONObject(i).getString("source_img_url"));
                                timelineInfos.add(timelineInfo);
                            }
                        }
                    } else {
                        System.out.println("!!!!!!!! User Id Error !!!!!!!!");
                    }
                } else {
                    System.out.println("!!!!!!!! User Id Is Empty !!!!!!!!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return timelineInfos;
    }

    public void saveTimeDataInfos(List<TimeDataInfo> timeDataInfos)
    {
        // A null list is only logged and leaves the existing file in place.
        if (timeDataInfos != null) {
            if (FileUtils.isFileExists(timeDataFilePath)) {
                // The old file is removed before writing, so if the write fails no cached file
                // remains.
                FileUtils.deleteFile(timeDataFilePath);
            }
            if (FileUtils.writeFile(buildTimeDataJson(timeDataInfos), timeDataFilePath, true)) {
                System.out.println("!!!!!!!!WriteTimeDateSuccess!!!!!!!!");
            } else {
                System.out.println("!!!!!!!!SaveTimeDataQueue!!!!!!!!");
                System.out.println("!!!!!!!!WriteTimeDataFail!!!!!!!!");
            }
        } else {
            System.out.println("!!!!!!!!SaveTimeDataQueue!!!!!!!!");
            System.out.println("!!!!!!!!This object is null!!!!!!!!");
        }
    }

    public void saveTimelineInfos(List<TimelineInfo> timelineInfos)
    {
        if (timelineInfos != null) {
            if (FileUtils.isFileExists(timelineFilePath)) {
                FileUtils.deleteFile(timelineFilePath);
            }
            if (FileUtils.writeFile(buildTimelineJson(timelineInfos), timelineFilePath, true)) {
                System.out.println("!!!!!!!!WriteTimelineSuccess!!!!!!!!");
            } else {
                System.out.println("!!!!!!!!SaveTimelineQueue!!!!!!!!");
                System.out.println("!!!!!!!!WriteTimelineFail!!!!!!!!");
            }
        } else {
            System.out.println("!!!!!!!!SaveTimelineQueue!!!!!!!!");
            System.out.println("!!!!!!!!This object is null!!!!!!!!");
        }
    }

    private String getUserId()
    {
        return Configure.getPocoUid();
    }

    private String buildTimeDataJson(List<TimeDataInfo> timeDataInfos)
    {
        String json = null;
        if (timeDataInfos != null) {
            json = " {\"user_id\" : \""+ Configure.getPocoUid() +"\",\"timedatainfos\" : [";
            for (int i=0; i<timeDataInfos.size(); i++) {
                json += "{\"count\" : \""+ timeDataInfos.get(i).getCount() +"\",\"timeline\" : \""+ timeDataInfos.get(i).getTimeline() +"\"},";
            }
            json += "]}";
        }
        return json;
    }

    /**
     * Follows the same pattern for timeline entries and also writes "cover_img_url_404_718" from
     * getCulImgUrl, a key that loadTimelineInfos does not read back.
     */
    private String buildTimelineJson(List<TimelineInfo> timelineInfos)
    {
        String json = null;
        if (timelineInfos != null) {
            json = " {\"user_id\" : \""+ Configure.getPocoUid() +"\",\"timelineInfos\" : [";
            for (int i=0; i<timelineInfos.size(); i++) {
                json += "{\"art_id\" : \""+ timelineInfos.get(i).getArtId() +"\",\"time\" : \""+ timelineInfos.get(i).getTime()
                        +"\",\"type\" : \""+ timelineInfos.get(i).getType() +"\",\"resolution\" : \""+ timelineInfos.get(i).getResolution()
                        +"\",\"cover_img_url\" : \""+ timelineInfos.get(i).getCoverImgurl() +"\",\"cover_img_url_145\" : \""
                        + timelineInfos.get(i).getSmallImgUrl() +"\",\"cover_img_url_404_718\" : \""+ timelineInfos.get(i).getCulImgUrl()
                        +"\",\"source_img_url\" : \""+ timelineInfos.get(i).getSourceImgUrl() +"\"},";
            }
            json += "]}";
        }
        return json;
    }

    /**
     * These hold the JSON key names that appear as literal strings in the load and build methods
     * above.
     */
    private final String userIdKey = "user_id";
    private final String timeDataInfosKey = "timedatainfos";
    private final String countKey = "count";
    private final String timelineKey = "timeline";
    private final String selectDayKey = "select_day";
    private final String dateKey = "date";
    private final String timelineInfosKey = "timelineinfos";
    private final String artIdKey = "art_id";
    private final String timeKey = "time";
    private final String typeKey = "type";
    private final String resolutionKey = "resolution";
    private final String coverImgUrlKey = "cover_img_url";
    private final String coverImgUrl145Key = "cover_img_url_145";
    private final String sourceImgUrlKey ="source_img_url";
}
