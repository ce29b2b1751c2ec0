/*
 * Represents an order decoded from JSON by Gson, with its number, totals, status, timestamps, and
 * line items under items decoded as a CommentListResponse. Money values are held as float, and
 * nothing here relates total to freightPrice or to the items. parse and parseList are the entry
 * points, and the accessors share the public fields that Gson fills.
 */
package app.model;

import api.response.CommentListResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 */
public class Order implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public long id;

    /// 订单编号<br/>
    @SerializedName("no")
    public String no;

    /// 总额度<br/>
    @SerializedName("total")
    public float total;

    /// 运费价格<br/>
    @SerializedName("freight_price")
    public float freightPrice;

    /// 状态<br/>
    @SerializedName("status")
    public int status;

    /// 支付时间<br/>
    @SerializedName("paid_at")
    public String paidAt;

    /// 创建时间<br/>
    @SerializedName("created_at")
    public String createdAt;

    /// 列表<br/>
    @SerializedName("items")
    public CommentListResponse items;

    /**
     * 解析成列表
     */
    public static List<Order> parseList(String content) {
        // The TypeToken captures ArrayList<Order> so that each array element becomes an Order.
        Type type = new TypeToken<ArrayList<Order>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static Order parse(String content) {
        // total and freight_price are read as doubles and narrowed to float, so a value like 19.99
        // keeps only about seven significant digits. status is an int, and a fractional status
        // makes parsing throw JsonSyntaxException.
        return new Gson().fromJson(content, Order.class);
    }

    /// ID<br/>
    public void setId(long id) {
        this.id = id;
    }

    /// 订单编号<br/>
    public void setNo(String no) {
        this.no = no;
    }

    /// ID<br/>
    public long getId() {
        return this.id;
    }

    /// 支付时间<br/>
    public String getPaidAt() {
        return this.paidAt;
    }

    /// 状态<br/>
    public int getStatus() {
        return this.status;
    }

    /// 总额度<br/>
    public float getTotal() {
        return this.total;
    }

    /// 运费价格<br/>
    public void setFreightPrice(float freightPrice) {
        this.freightPrice = freightPrice;
    }

    /// 总额度<br/>
    public void setTotal(float total) {
        this.total = total;
    }

    /// 支付时间<br/>
    public void setPaidAt(String paidAt) {
        this.paidAt = paidAt;
    }

    /// 订单编号<br/>
    public String getNo() {
        return this.no;
    }

    /// 创建时间<br/>
    public String getCreatedAt() {
        return this.createdAt;
    }

    /// 运费价格<br/>
    public float getFreightPrice() {
        return this.freightPrice;
    }

    /// 创建时间<br/>
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /// 列表<br/>
    public CommentListResponse getItems() {
        // Returns null when the payload had no items key.
        return this.items;
    }

    /// 列表<br/>
    public void setItems(CommentListResponse items) {
        this.items = items;
    }

    /// 状态<br/>
    public void setStatus(int status) {
        this.status = status;
    }
}
