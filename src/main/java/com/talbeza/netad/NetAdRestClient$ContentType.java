/*
 * Response formats of the ad server, either JSON or XML.
 */
package com.talbeza.netad;

/**
 * 広告サーバの応答形式
 */
enum NetAdRestClient$ContentType {
    JSON,
    XML;
}
