// Stand-in for the SDK's plain response parser: the response body is the result.
package lib.base.http.request;

public class StringParser {
    public Object parse(String body) {
        return body;
    }
}
