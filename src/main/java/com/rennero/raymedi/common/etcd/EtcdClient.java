/*
 * Fetches one key from an etcd v2 HTTP key endpoint and returns its stored value as an object of
 * the requested type. The response body is parsed into EtcdResult with Gson, and the node's value
 * string is then parsed again as JSON into the caller's type.
 */
package com.rennero.raymedi.common.etcd;

import com.rennero.raymedi.common.util.SetupConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EtcdClient {
  public static <T> T doGet(String key1, Type type)
      throws ClientProtocolException, IOException, Exception {
    Gson gson = new Gson();
    DefaultHttpClient httpClient = new DefaultHttpClient();
    URI uri =
        new URI(
            SetupConfig.ETCD_DISCOVERY_URL + "/v2/keys/" + key1);
    HttpGet getRequest = new HttpGet(uri);
    HttpResponse response = httpClient.execute(getRequest);

    int status;
    // Any status other than 200 ends the call with an exception that carries the key and the
    // status code, before the body is read.
    if ((status = response.getStatusLine().getStatusCode()) != 200) {
      throw new Exception("failed to get from: " + key1 + "[" + status + "]");
    }
    
    EtcdResult result = gson.fromJson(IOUtils.toString(response.getEntity().getContent()), EtcdResult.class);

    // The node value is itself a JSON string, so a second Gson pass maps it to the given type; a
    // value that is not valid JSON for that type makes Gson throw.
    return gson.fromJson(result.node.value, type);
  }
}
