// Stand-in for the room media engine's ICE state (native WebRTC engine, not served): the states of a peer connection.
package com.quavero.media.entity;

/** ICE connection state of one peer connection (as WebRTC's PeerConnection.IceConnectionState). */
public enum IceState {
    NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
}
