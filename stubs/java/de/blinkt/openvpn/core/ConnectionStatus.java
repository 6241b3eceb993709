/* Stand-in for the OpenVPN library's connection levels: the ones the stand-in reports. */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
