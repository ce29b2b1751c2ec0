/*
 * Holds one order line: a count, a unit price and a model object decoded as StatusResponse, filled
 * from JSON by Gson through parse or parseList.
 */
package app.model;

import api.response.StatusResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderProduct implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public long id;

    /// 数量<br/>
    @SerializedName("count")
    public int count;

    /// 价格<br/>
    @SerializedName("price")
    public float price;

    /**
     * Decoded from the model key as a nested StatusResponse; null when the key is missing.
     */
    @SerializedName("model")
    public StatusResponse model;

    /**
     * 解析成列表
     */
    public static List<OrderProduct> parseList(String content) {
        // The TypeToken keeps the element type so that each array entry becomes an OrderProduct.
        Type type = new TypeToken<ArrayList<OrderProduct>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static OrderProduct parse(String content) {
        // No line total is computed here. A caller wanting one multiplies count by price, so 3
        // times 2.5 gives 7.5, keeping in mind that price is a float.
        return new Gson().fromJson(content, OrderProduct.class);
    }

    public StatusResponse getModel() {
        return this.model;
    }

    /// 价格<br/>
    public float getPrice() {
        return this.price;
    }

    /// ID<br/>
    public long getId() {
        return this.id;
    }

    /// ID<br/>
    public void setId(long id) {
        this.id = id;
    }

    /// 数量<br/>
    public int getCount() {
        return this.count;
    }

    /// 数量<br/>
    public void setCount(int count) {
        this.count = count;
    }

    /// 价格<br/>
    public void setPrice(float price) {
        this.price = price;
    }

    public void setModel(StatusResponse model) {
        this.model = model;
    }
}
