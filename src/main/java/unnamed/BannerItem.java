package unnamed;

/** A home banner; type "0" none, "1" url, "2" topic, "3"/"5" article, "4" ad. */
public class BannerItem {
    public String type, targetId, title, url, imageUrl;

    public String getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
