/*
 * Callback that receives a response's JSON text, its status code and the RequestTask that produced
 * it.
 */
package com.priroria.framework.interfaces;

import com.priroria.framework.tasks.RequestTask;

public interface ApiResponse {

    void handleResponse(String responseJson, int statusCode, RequestTask request);

}
