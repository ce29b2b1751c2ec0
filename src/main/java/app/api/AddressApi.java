/*
 * Wraps AddressService for the address book and for the province, city and district lookups used
 * to pick a region. Each method adds the stored token from Constants, enqueues the call with the
 * given callback and returns it; all of them share the service that iUserAddressApis builds once
 * and caches in a static field.
 */
package app.api;

import android.content.Context;

import api.response.AddressListResponse;
import api.response.AddressResponse;
import api.response.ItemListResponse;

import java.util.HashMap;
import java.util.Map;

import app.common.ui.ApiClient;
import service.AddressService;
import network.NetworkTask;
import callback.ResponseCallback;
import config.Constants;

public class AddressApi
{
    /**
     * Lazily set by iUserAddressApis and reused by every later call.
     */
    public static AddressService addressService;

    /**
     * Later calls return the cached service and ignore their Context.
     */
    public static AddressService iUserAddressApis(Context context)
    {
        if ( AddressApi.addressService == null )
        {
            AddressApi.addressService = ApiClient.getInstance(context).create(AddressService.class);
        }
        return AddressApi.addressService;
    }

    public static NetworkTask.Callback<ItemListResponse> iGetAddressList(Context context, ResponseCallback callback)
    {
        NetworkTask.Callback<ItemListResponse> call = AddressApi.iUserAddressApis(context).getAddressList(Constants.getToken());
        call.enqueue(callback);
        return call;
    }

    /**
     * The cities of a province. (Deleting an address is iRemoveAddressById below.)
     */
    public static NetworkTask.Callback<ItemListResponse> iGetCities(Context context, long provinceId, ResponseCallback callback)
    {
        // The lookups chain: a province id gives cities, and a city id gives districts, whose id
        // iAddAddress and iUpdateAddress send as district_id.
        NetworkTask.Callback<ItemListResponse> call = AddressApi.iUserAddressApis(context).getCities(Constants.getToken(), provinceId);
        call.enqueue(callback);
        return call;
    }

    /**
     * The districts of a city.
     */
    public static NetworkTask.Callback<ItemListResponse> iGetDistricts(Context context, long cityId, ResponseCallback callback)
    {
        NetworkTask.Callback<ItemListResponse> call = AddressApi.iUserAddressApis(context).getDistricts(Constants.getToken(), cityId);
        call.enqueue(callback);
        return call;
    }

    public static NetworkTask.Callback<AddressResponse> iGetAddressDetail(Context context, long id, ResponseCallback callback)
    {
        NetworkTask.Callback<AddressResponse> call = AddressApi.iUserAddressApis(context).getAddressDetail(Constants.getToken(), id);
        call.enqueue(callback);
        return call;
    }

    public static NetworkTask.Callback<AddressListResponse> iAddressListApis(Context context, int page, ResponseCallback callback)
    {
        // Only the page number is passed; no page size is set here.
        NetworkTask.Callback<AddressListResponse> call = AddressApi.iUserAddressApis(context).getAddresses(Constants.getToken(), page);
        call.enqueue(callback);
        return call;
    }

    public static NetworkTask.Callback<AddressResponse> iGetDefaultAddress(Context context, ResponseCallback callback)
    {
        NetworkTask.Callback<AddressResponse> call = AddressApi.iUserAddressApis(context).getDefaultAddress(Constants.getToken());
        call.enqueue(callback);
        return call;
    }

    public static NetworkTask.Callback<Void> iAddAddress(Context context, long districtId, String name, String telephone, String address, String zipCode, boolean isDefault, ResponseCallback callback)
    {
        // A raw Map lets the string fields and the integer is_default share one request body.
        Map params = new HashMap();
        params.put("district_id", "" + districtId);
        // District, name, telephone and address are always put; only zip_code is optional here.
        params.put("name", "" + name);
        params.put("telephone", "" + telephone);
        params.put("address", "" + address);
        if ( zipCode != null )
        {
            params.put("zip_code", "" + zipCode);
        }
        // The flag is sent as an integer, true as 1 and false as 0.
        params.put("is_default", isDefault ? 1 : 0);
        NetworkTask.Callback<Void> call = AddressApi.iUserAddressApis(context).addAddress(Constants.getToken(), params);
        call.enqueue(callback);
        return call;
    }

    public static NetworkTask.Callback<Void> iUpdateAddress(Context context, long addrId, long districtId, String name, String telephone, String address, String zipCode, boolean isDefault, ResponseCallback callback)
    {
        // Unlike iAddAddress, only district_id and is_default are always sent; name, telephone,
        // address and zip code are left out when null, so a partial update is possible.
        Map params = new HashMap();
        params.put("district_id", "" + districtId);
        if ( name != null )
        {
            params.put("name", "" + name);
        }
        if ( telephone != null )
        {
            params.put("telephone", "" + telephone);
        }
        if ( address != null )
        {
            params.put("address", "" + address);
        }
        if ( zipCode != null )
        {
            params.put("zip_code", "" + zipCode);
        }
        // Always sent, so the caller must pass the current default flag even when not changing it.
        params.put("is_default", isDefault ? 1 : 0);
        NetworkTask.Callback<Void> call = AddressApi.iUserAddressApis(context).updateAddress(Constants.getToken(), addrId, params);
        call.enqueue(callback);
        return call;
    }

    public static NetworkTask.Callback<Void> iRemoveAddressById(Context context, long addrId, ResponseCallback callback)
    {
        NetworkTask.Callback<Void> call = AddressApi.iUserAddressApis(context).removeAddress(Constants.getToken(), addrId);
        call.enqueue(callback);
        return call;
    }
}
