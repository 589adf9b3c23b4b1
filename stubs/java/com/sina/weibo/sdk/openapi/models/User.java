/* Stand-in for the old Weibo SDK's User model: a Weibo profile read from its JSON text. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only these fourteen fields from the JSON text; the Weibo SDK's User also fills others,
 * such as name and profile_image_url, which this stub lacks.
 */
public class User {
    public String idstr;
    public String screen_name;
    public String description;
    public String gender;
    public String location;
    public String verified_reason;
    public String avatar_large;
    public String province;
    public String city;
    public int followers_count;
    public int friends_count;
    public int statuses_count;
    public int favourites_count;
    public boolean verified;

    public static User parse(String json) {
        JSONObject o;
        try {
            o = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
        User u = new User();
        u.idstr = o.optString("idstr");
        u.screen_name = o.optString("screen_name");
        u.description = o.optString("description");
        u.gender = o.optString("gender");
        u.location = o.optString("location");
        u.verified_reason = o.optString("verified_reason");
        u.avatar_large = o.optString("avatar_large");
        u.province = o.optString("province");
        u.city = o.optString("city");
        u.followers_count = o.optInt("followers_count");
        u.friends_count = o.optInt("friends_count");
        u.statuses_count = o.optInt("statuses_count");
        u.favourites_count = o.optInt("favourites_count");
        u.verified = o.optBoolean("verified");
        return u;
    }
}
