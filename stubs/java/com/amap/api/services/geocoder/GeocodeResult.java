/* Stand-in for AMap search's GeocodeResult (address-to-point results; the app asks for none). */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
