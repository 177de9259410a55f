package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the SimpleMultiPartRequest of the Volley fork the code was written for (no registry
 * serves that fork), on top of com.android.volley:volley: a multipart/form-data body of the added
 * text parts and files; the answer is the response body as text.
 */
public class SimpleMultiPartRequest extends com.android.volley.Request<String> {
    private static final String CRLF = "\r\n";
    private final String boundary = "----volley" + UUID.randomUUID();
    private final List<String[]> params = new ArrayList<>();
    private final List<String[]> files = new ArrayList<>();
    private final Response.Listener<String> listener;

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void addMultipartParam(String name, String contentType, String value) {
        params.add(new String[]{name, contentType, value});
    }

    public void addFile(String name, String filePath) {
        files.add(new String[]{name, filePath});
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (String[] param : params) {
                write(body, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + param[0] + "\"" + CRLF
                        + "Content-Type: " + param[1] + CRLF + CRLF
                        + param[2] + CRLF);
            }
            for (String[] file : files) {
                File f = new File(file[1]);
                write(body, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + file[0] + "\"; filename=\""
                        + f.getName() + "\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF + CRLF);
                body.write(Files.readAllBytes(f.toPath()));
                write(body, CRLF);
            }
            write(body, "--" + boundary + "--" + CRLF);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("UTF-8");
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
