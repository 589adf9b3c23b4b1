/*
 * Adds no fields to BaseResponse2, so only inherited fields are read.
 */
package unnamed;

public class AddrDelResponse extends BaseResponse2 {
}
