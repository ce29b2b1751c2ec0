/*
 * Retrofit endpoints that return NetworkTask.Callback, all sent with Domain-Name: user and the
 * caller's Authorization value. The area calls walk down the hierarchy: an id from the provinces
 * reply selects cities, and a city id selects its districts. Address reads ask the server to
 * include the province, city and district with each address.
 */
package service;

import java.util.Map;

import api.response.AddressListResponse;
import api.response.AddressResponse;
import api.response.ItemListResponse;
import network.NetworkTask;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Areas (province, city, district) and the signed-in user's delivery addresses on the user host.
 */
public interface AddressService {

    /**
     * The provinces.
     */
    @Headers("Domain-Name: user")
    @GET("areas/provinces")
    NetworkTask.Callback<ItemListResponse> getAddressList(@Header("Authorization") String token);

    /**
     * provinceId is an id taken from the provinces list.
     */
    @Headers("Domain-Name: user")
    @GET("areas/provinces/{id}/cities")
    NetworkTask.Callback<ItemListResponse> getCities(@Header("Authorization") String token, @Path("id") long provinceId);

    @Headers("Domain-Name: user")
    @GET("areas/cities/{id}/districts")
    NetworkTask.Callback<ItemListResponse> getDistricts(@Header("Authorization") String token, @Path("id") long cityId);

    /**
     * One page (from 1) of the user's addresses.
     */
    @Headers("Domain-Name: user")
    @GET("user/addresses?include=province,city,district")
    NetworkTask.Callback<AddressListResponse> getAddresses(@Header("Authorization") String token, @Query("page") int page);

    /**
     * Uses the same includes as the list, for one address selected by id.
     */
    @Headers("Domain-Name: user")
    @GET("user/addresses/{id}?include=province,city,district")
    NetworkTask.Callback<AddressResponse> getAddressDetail(@Header("Authorization") String token, @Path("id") long id);

    /**
     * Uses the fixed path segment default in place of an id.
     */
    @Headers("Domain-Name: user")
    @GET("user/addresses/default?include=province,city,district")
    NetworkTask.Callback<AddressResponse> getDefaultAddress(@Header("Authorization") String token);

    /**
     * Map values are sent as form fields through their string form; Retrofit rejects a null value
     * in the map.
     */
    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @POST("user/addresses")
    NetworkTask.Callback<Void> addAddress(@Header("Authorization") String token, @FieldMap Map<String, Object> params);

    /**
     * Sends the same field map as addAddress, applied to the address with this id.
     */
    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @PUT("user/addresses/{id}")
    NetworkTask.Callback<Void> updateAddress(@Header("Authorization") String token, @Path("id") long id, @FieldMap Map<String, Object> params);

    /**
     * Deletes by id; Void means no body is read.
     */
    @Headers("Domain-Name: user")
    @DELETE("user/addresses/{id}")
    NetworkTask.Callback<Void> removeAddress(@Header("Authorization") String token, @Path("id") long id);
}
