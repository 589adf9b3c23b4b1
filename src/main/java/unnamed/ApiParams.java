/*
 * Holds only data: the public field names of each nested class become JSON keys, so renaming a
 * field changes what the server receives. Defaults are Java's unless set here, meaning 0 for
 * numbers and null for strings. The default Gson leaves null strings out of the JSON but always
 * writes numbers.
 */
package unnamed;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The request parameters of version B's server calls. Each is turned into JSON with Gson (field
 * names as written here) and signed with AppContext.sign before it is sent.
 */
public class ApiParams {

    public static class Params {
        public String token;
        /**
         * Left unset, this is still sent as 0, unlike a null string, which is dropped.
         */
        public int activityId;
        /** Files of a multipart upload (form name -> file); sent as file parts, not in the JSON. */
        public transient Map<String, File> fileParams = new HashMap<String, File>();
    }

    public static class UpdateTokenParams {
        public String token;
        public int cityCode;
        public String pushToken;
    }

    public static class LoginParams {
        /**
         * All strings; the ones left null, such as validateCode in the bean buildSmsBody fills,
         * are dropped from the JSON.
         */
        public String mobile, password, validateCode, extra, inviteCode;
    }

    public static class GoodListParams {
        public String token;
        public int userId, cityId, page, pageSize;
    }

    public static class GoodInfoParams {
        public int goodId, userId, cityId, page, pageSize;
    }

    public static class GoodParams {
        public int goodId;
    }

    public static class OrderParams {
        public String orderId;
    }

    public static class OrderInfoParams {
        public String orderId, token;
    }

    public static class OrderListParams {
        public String token;
        public int page, pageSize;
    }

    public static class DeleteOrderParams {
        public String token, orderId;
    }

    public static class OrderAddParams {
        public String token;
        public int goodId, addrId, count;
    }

    public static class IdParams {
        public String token;
        public int id;
    }

    /** A page of a list (of the item id) or a search (keyword, type). */
    public static class QueryParams {
        public String token, keyword, type;
        /**
         * page starts at 1 and pageSize at 20, so a bean used unchanged fetches the first 20 rows.
         */
        public int id, cityId, page = 1, pageSize = 20;
    }

    public static class AddrParams {
        public String token;
    }

    public static class AddParams {
        public String token, name, phone, region, addrDetail, postCode, extra;
    }

    /**
     * Gson writes the inherited AddParams fields along with id, so one JSON object carries both
     * the new values and the record's id.
     */
    public static class EditParams extends AddParams {
        public int id;
    }

    public static class CityParams {
        public int cityId;
    }

    public static class TagSearchParams {
        public int cityId;
        public String tagName;
    }

    public static class PositionParams {
        public int cityId;
        public String keyword;
        /**
         * Unset coordinates go out as 0.0, not as missing keys.
         */
        public double lat, lng;
    }

    public static class PageParams {
        public int cityId, page, pageSize;
    }

    public static class SubjectGroupParams {
        public int cityId, page, pageSize, groupId;
    }

    public static class SubjectIndexParams {
        public int cityId, page, pageSize;
    }

    public static class TagArticleParams {
        public int userId, cityId;
        public String appChannel, appVersion;
        public int page, pageSize;
        public String type;
        public int tagId;
        public String sortOrder;
    }

    public static class ArticleParams {
        public int userId;
        public String cityName, remark, tags, content;
        public int locationId;
    }

    public static class UpdateUserParams {
        public String token, avatar, district, description, email, city, nickname, gender;
    }

    public static class ProfileParams {
        /**
         * Every profile value, counts and the verified flag included, is a String, so they go out
         * as JSON strings rather than numbers or booleans.
         */
        public String token, avatarLarge, city, description, favouritesCount, followersCount,
                friendsCount, gender, location, province, type, idStr, screenName, statusesCount,
                verified, verifiedReason, sessionId;
    }

    public static class UserPageParams {
        public String token;
        public int userId, page, pageSize;
    }

    public static class VersionParams {
        public String version;
    }
}
