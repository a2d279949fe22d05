/*
 * Defines the JSON payload sent as "extra" with a community post, built from a template preview,
 * user words and tags. buildExtraJson is the one builder. It fills a PostExtra whose field names
 * come from Gson @SerializedName annotations, and the DataManager serializer turns it into JSON.
 * Material carries a template id and its tracking code.
 */
package cn.garmevio.jane.page.community;

import android.text.TextUtils;

import cn.garmevio.data.entity.TemplatePreview;

import com.google.gson.annotations.SerializedName;
import com.cyretro.jane.data.DataManager;

import java.util.ArrayList;
import java.util.List;

public class PostExtra {

    /**
     * 传入模板类型 JaneType
     */
    @SerializedName("jane_type")
    private int janeType;

    /**
     * 标签，可为空
     */
    @SerializedName("tags")
    private String tags;

    /**
     * 用户编辑的文案
     */
    @SerializedName("userwords")
    private String userWords;

    /**
     * buildExtraJson always stores a list with exactly one Material.
     */
    @SerializedName("material")
    private List<Material> materials;

    static String buildExtraJson(TemplatePreview templatePreview, String userWords, String tags) {
        // Stays "{}" when no template preview is given, so callers always receive a JSON object
        // string.
        String extraJson = "{}";
        if (templatePreview != null) {
            PostExtra extra = new PostExtra();
            extra.setJaneType(templatePreview.getRestype_id());
            extra.setTags(tags);
            // Empty or null user words become "", while tags are stored as passed, null included.
            extra.setUserWords(TextUtils.isEmpty(userWords) ? "" : userWords);

            List<Material> materials = new ArrayList<>();
            // A template whose theme is 15 is sent with an empty id, and every other theme sends
            // its preview id.
            String id = templatePreview.getTheme() == 15 ? "" : templatePreview.getPreviewId();
            materials.add(new Material(id, templatePreview.getTracking_codeStr()));
            extra.setMaterials(materials);
            extraJson = DataManager.getInstance().getSerializer().toJson(extra, PostExtra.class);
        }
        return extraJson;
    }

    public int getJaneType() {
        return janeType;
    }

    public void setJaneType(int janeType) {
        this.janeType = janeType;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getUserWords() {
        return userWords;
    }

    public void setUserWords(String userWords) {
        this.userWords = userWords;
    }

    public List<Material> getMaterials() {
        return materials;
    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
    }

    /**
     * The no-argument constructor lets a deserializer create an instance before setting its
     * fields.
     */
    public static class Material {

        @SerializedName("id")
        private String id;

        /**
         * 原文位置：template.tracking_code，注意是string类型编码
         */
        @SerializedName("stat_id")
        private String statId;

        public Material() {
        }

        public Material(String id, String statId) {
            this.id = id;
            this.statId = statId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStatId() {
            return statId;
        }

        public void setStatId(String statId) {
            this.statId = statId;
        }

    }


}
