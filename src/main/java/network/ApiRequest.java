package network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class ApiRequest extends StringRequest {

    public ApiRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

}
