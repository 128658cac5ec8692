/*
 * An empty marker type whose only information is its class.
 */
package com.jp.lock.globar;

public class ConnectEvent {
}
