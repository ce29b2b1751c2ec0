/*
 * Holds one delivery address as decoded from JSON by Gson. The static parse and parseList methods
 * map keys such as zip_code and is_default onto the public fields through their SerializedName
 * annotations, and the getters and setters then read and write those same fields. Gson fills the
 * fields directly by reflection, so no setter runs during parsing. Province, city and district are
 * nested objects decoded as SingleItemResponse. Each parse call builds a fresh Gson instance, so
 * calls share no state.
 */
package app.model;

import api.response.SingleItemResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户地址信息
 */
public class Address implements Serializable {

    /// 地址信息id<br/>
    @SerializedName("id")
    public long id;

    /// 用户名<br/>
    @SerializedName("name")
    public String name;

    /// 联系电话<br/>
    @SerializedName("telephone")
    public String telephone;

    /// 邮编<br/>
    @SerializedName("zip_code")
    public String zipCode;

    /// 是否默认地址<br/>
    @SerializedName("is_default")
    public boolean isDefault;

    /// 详细地址<br/>
    @SerializedName("address")
    public String address;

    /// 省<br/>
    @SerializedName("province")
    public SingleItemResponse province;

    /// 市<br/>
    @SerializedName("city")
    public SingleItemResponse city;

    /// 区<br/>
    @SerializedName("district")
    public SingleItemResponse district;

    /**
     * 解析成列表
     */
    public static List<Address> parseList(String content) {
        // The anonymous TypeToken subclass keeps the generic element type at runtime. With a plain
        // ArrayList.class, Gson would return its own generic maps as elements instead of Address
        // objects.
        Type type = new TypeToken<ArrayList<Address>>() {}.getType();
        // Gson returns null for null or empty input and throws JsonSyntaxException for malformed
        // JSON. A JSON array of two objects yields a list of size two.
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static Address parse(String content) {
        // Keys missing from the JSON leave the defaults: id 0, isDefault false, and strings and
        // nested objects null. A JSON null for the primitive id or isDefault also keeps 0 or
        // false.
        return new Gson().fromJson(content, Address.class);
    }

    /// 地址信息id<br/>
    public void setId(long id) {
        this.id = id;
    }

    /// 用户名<br/>
    public void setName(String name) {
        this.name = name;
    }

    /// 联系电话<br/>
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /// 地址信息id<br/>
    public long getId() {
        return this.id;
    }

    /// 联系电话<br/>
    public String getTelephone() {
        return this.telephone;
    }

    /// 邮编<br/>
    public String getZipCode() {
        return this.zipCode;
    }

    /// 是否默认地址<br/>
    public boolean isDefault() {
        return this.isDefault;
    }

    /// 详细地址<br/>
    public String getAddress() {
        return this.address;
    }

    /// 市<br/>
    public SingleItemResponse getCity() {
        return this.city;
    }

    /// 省<br/>
    public void setProvince(SingleItemResponse province) {
        this.province = province;
    }

    /// 邮编<br/>
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /// 省<br/>
    public SingleItemResponse getProvince() {
        return this.province;
    }

    /// 详细地址<br/>
    public void setAddress(String address) {
        this.address = address;
    }

    /// 区<br/>
    public void setDistrict(SingleItemResponse district) {
        this.district = district;
    }

    /// 区<br/>
    public SingleItemResponse getDistrict() {
        return this.district;
    }

    /// 是否默认地址<br/>
    public void setDefault(boolean def) {
        this.isDefault = def;
    }

    /// 用户名<br/>
    public String getName() {
        return this.name;
    }

    /// 市<br/>
    public void setCity(SingleItemResponse city) {
        this.city = city;
    }
}
