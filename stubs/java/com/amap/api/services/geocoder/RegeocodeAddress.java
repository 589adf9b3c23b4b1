/* Stand-in for AMap search's RegeocodeAddress: the named place of a point ("" where unknown). */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String province;
    private final String city;
    private final String cityCode;
    private final String district;

    RegeocodeAddress(String province, String city, String cityCode, String district) {
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }
}
