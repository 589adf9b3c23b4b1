package unnamed;

public class TopicItem {
    public String imageUrl, title, subtitle;
}
