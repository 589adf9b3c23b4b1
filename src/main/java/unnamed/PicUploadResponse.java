/*
 * Reply of a picture upload: the URLs of the uploaded pictures.
 */
package unnamed;

import java.util.ArrayList;

public class PicUploadResponse extends BaseResponse2 {
    public ArrayList<String> urls;
}
