/*
 * Reply that carries only BaseResponse2's code and message.
 */
package unnamed;

public class ArticleWriteResponse extends BaseResponse2 {
}
