/*
 * Gson-mapped record of one coupon use, with an id, a used_at string, an integer status and a
 * coupon object typed as BannerResponse. parse handles one JSON object and parseList handles a
 * JSON array, each with a new Gson.
 */
package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import api.response.BannerResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CouponUsage implements Serializable {
    @SerializedName("id")
    public long id;
    @SerializedName("used_at")
    public String usedAt;
    @SerializedName("status")
    public int status;
    @SerializedName("coupon")
    public BannerResponse coupon;

    public static CouponUsage parse(String json) {
        return new Gson().fromJson(json, CouponUsage.class);
    }

    public static List<CouponUsage> parseList(String json) {
        Type lisType = new TypeToken<ArrayList<CouponUsage>>() {}.getType();
        return new Gson().fromJson(json, lisType);
    }

    public int getStatus() {
        return status;
    }

    public String getUsedAt() {
        return usedAt;
    }

    public BannerResponse getCoupon() {
        return coupon;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCoupon(BannerResponse coupon) {
        this.coupon = coupon;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUsedAt(String usedAt) {
        this.usedAt = usedAt;
    }

}
