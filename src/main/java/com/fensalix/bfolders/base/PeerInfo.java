/*
 * Value holder for a peer's name, label and IPv4 address. equals treats two peers as equal when
 * all three fields match by their own equals. The argument must be a PeerInfo whose fields are
 * non-null.
 */
package com.fensalix.bfolders.base;

import java.net.Inet4Address;

/**
 * Peer information.
 */
public class PeerInfo {

    /**
     * Peer name. 
     */
    public String name;
    
    /**
     * Peer label.
     */
    public String label;
    
    /**
     * Network address of the peer. 
     */
    public Inet4Address address;

    public PeerInfo(String name, String label, Inet4Address address) {
        this.name = name;
        this.label = label;
        this.address = address;
    }

    @Override
    public boolean equals(Object other) {
        PeerInfo c = (PeerInfo) other;
        if (c.address.equals(this.address) && c.name.equals(this.name) && c.label.equals(this.label)) return true;
        return false;
    }

}
