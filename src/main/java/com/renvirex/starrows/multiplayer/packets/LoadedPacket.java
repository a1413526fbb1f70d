/*
 * Declares no fields, so an instance conveys nothing beyond its type.
 */
package com.renvirex.starrows.multiplayer.packets;

public class LoadedPacket {
}
