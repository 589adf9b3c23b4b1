package unnamed;

import com.google.gson.annotations.SerializedName;

/** A new-fan message: its text; c = the fan's user id. */
public class FansItem {
    public String content;
    @SerializedName("userId")
    public int c;
}
