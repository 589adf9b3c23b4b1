package unnamed;

import com.google.gson.annotations.SerializedName;

/** A like message: its text; d = article title, e = article URL, f = article id. */
public class LikeItem {
    public String content;
    @SerializedName("title")
    public String d;
    @SerializedName("url")
    public String e;
    @SerializedName("articleId")
    public int f;
}
