/*
 * Gson-mapped promotion record with an int id, a name, description and thumbnail, a float value,
 * count and limit counts, a status code, a float fire total, and start and end strings. parse maps
 * one JSON object and parseList maps an array to instances, with a new Gson each call.
 */
package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PromotionActivity implements Serializable {
    /**
     * id is an int here, unlike the long ids in the other models, so a JSON id above 2147483647
     * makes Gson fail instead of reading it.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("desc")
    public String desc;
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("value")
    public float value;
    @SerializedName("count")
    public int count;
    /**
     * count and limitCount are separate ints, and nothing here ties count to the limit.
     */
    @SerializedName("limit_count")
    public int limitCount;
    @SerializedName("status")
    public int status;
    @SerializedName("fire_total")
    public float fireTotal;
    /**
     * startAt and endAt stay as raw strings, with no date parsing and no check on their order.
     */
    @SerializedName("start_at")
    public String startAt;
    @SerializedName("end_at")
    public String endAt;

    public static PromotionActivity parse(String json) {
        return new Gson().fromJson(json, PromotionActivity.class);
    }

    public static List<PromotionActivity> parseList(String json) {
        Type lisType = new TypeToken<ArrayList<PromotionActivity>>() {}.getType();
        return new Gson().fromJson(json, lisType);
    }

    public int getId() {
        return id;
    }

    public String getStartAt() {
        return startAt;
    }

    public int getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public float getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public String getEndAt() {
        return endAt;
    }

    public float getFireTotal() {
        return fireTotal;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public void setFireTotal(float fireTotal) {
        this.fireTotal = fireTotal;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
