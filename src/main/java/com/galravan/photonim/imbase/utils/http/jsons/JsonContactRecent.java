package com.galravan.photonim.imbase.utils.http.jsons;

/**
 * The recent contacts the IM host hands the chat layer.
 */
public class JsonContactRecent {
}
