package unnamed;

import com.google.gson.annotations.SerializedName;

/** A comment message: its text; d = article title, e = article URL, g = article id. */
public class CommentItem {
    public String content;
    @SerializedName("title")
    public String d;
    @SerializedName("url")
    public String e;
    @SerializedName("articleId")
    public int g;
}
