package com.arcsoft.p2p;

/** Stand-in for the file-transfer event type of the P2P library; no transfer is offered. */
public class TransSessionEvent {
}
