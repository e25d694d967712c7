// Stand-in for the SDK's JSON response parser: the server shifts response text by +15.
package sdk.core.net;

import lib.base.http.request.StringParser;

import org.json.JSONObject;

import sdk.core.util.codec.ShiftCodec;

public class JsonResponseParser extends StringParser {
    @Override
    public Object parse(String body) {
        try {
            return new JSONObject(ShiftCodec.shift(body, -15));
        } catch (Exception e) {
            return null;
        }
    }
}
