/*
 * Has no fields, so only the type of an instance carries information.
 */
package com.renvirex.starrows.multiplayer.packets;

public class PingPacket {
}
