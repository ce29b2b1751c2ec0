/*
 * A bean filled through setters. getYs_Area is its only logic: it builds the shown area from the
 * three place parts, and isp, perators and selfIp stay out of it.
 */
package com.quavero.room.bean;

import android.text.TextUtils;

/**
 * Where the server sees the client: the enter-room answer's "ipinfo" (country, area, city,
 * operator and the client's own address).
 */
public class IPInfo {
    private String country;
    private String region;
    private String city;
    private String isp;
    private String perators;
    private String selfIp;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public String getPerators() {
        return perators;
    }

    public void setPerators(String perators) {
        this.perators = perators;
    }

    public String getSelfIp() {
        return selfIp;
    }

    public void setSelfIp(String selfIp) {
        this.selfIp = selfIp;
    }

    /** The area as one text: the known parts of country, region and city joined by "-". */
    public String getYs_Area() {
        StringBuilder area = new StringBuilder();
        for (String part : new String[]{country, region, city}) {
            // Null or empty parts are skipped, so "-" is never doubled or left at an end. Country
            // "A", region null and city "C" give "A-C".
            if (!TextUtils.isEmpty(part)) {
                // The separator goes in only before the second and later kept parts.
                if (area.length() > 0) {
                    area.append('-');
                }
                area.append(part);
            }
        }
        // With no part kept, the result has no characters.
        return area.toString();
    }
}
