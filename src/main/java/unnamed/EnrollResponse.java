package unnamed;

public class EnrollResponse extends BaseResponse2 {
    /** "" when enrolment is closed. */
    public String url;
}
