package unnamed;

/**
 * The JavaScript interface ("android") that the article, event and enrolment web pages get; the
 * pages call no method of the app.
 */
public class JsBridge {
}
