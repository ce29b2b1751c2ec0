package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import c3.a_2;
import api.response.BannerResponse;
import w2.f_2;
import x2.c_2;

/**
 * With no serialVersionUID declared, the computed one changes whenever fields change, and earlier
 * serialized copies stop loading.
 */
public class CouponUsage implements Serializable {
    @c_2("id")
    public long id;
    @c_2("used_at")
    public String usedAt;
    @c_2("status")
    public int status;
    @c_2("coupon")
    public BannerResponse coupon;

    public static CouponUsage parse(String json) {
        return new f_2().a(json, CouponUsage.class);
    }

    public static List<CouponUsage> parseList(String json) {
        // The empty braces create an anonymous subclass, which keeps ArrayList<CouponUsage> past
        // erasure.
        Type lisType = new a_2<ArrayList<CouponUsage>>() {}.b();
        return new f_2().a(json, lisType);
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
