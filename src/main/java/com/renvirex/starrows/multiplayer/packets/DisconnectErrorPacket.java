/*
 * Has no fields, so an instance conveys meaning only through its type.
 */
package com.renvirex.starrows.multiplayer.packets;

public class DisconnectErrorPacket {

    public DisconnectErrorPacket() {}
}
