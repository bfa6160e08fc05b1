/*
 * Has no fields; Gson serializes it as an empty JSON object.
 */
package com.pelvavo.ishow.repository.network.request;

public class ActiveUserRequest {
}
